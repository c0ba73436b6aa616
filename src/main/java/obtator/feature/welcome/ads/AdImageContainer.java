/*
 * Shows an advertisement image on the splash screen and handles clicks on it. Each construction
 * creates a new shared AdManager and fetches an image asynchronously. The image is added on the UI
 * executor, then the impression is reported and the next image is fetched into the cache. A
 * missing image or any failure falls back to the plain splash through the callback. A click is
 * reported to the AdManager and opens the payload's target URL.
 */
package obtator.feature.welcome.ads;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.MouseAdapter;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import feature.ssoserver.PreLogonSsoAuthenticator;
import feature.ssoserver.SsoLinkHandler;
import feature.ssoserver.authenticator.SsoAuthenticator;
import obtator.feature.welcome.SplashScreen;
import obtator.jclient.LoginDialogsMgr;
import obtator.jutils.StringUtils;
import obtator.trader.common.BaseUrlOpener;
import java.io.Serializable;
import obtator.jutils.TextUtils;

public class AdImageContainer extends JPanel {
  private static final Logger LOG = LogManager.getLogger(AdImageContainer.class);

  private static final int PADDING = 20;
  private static final int GAP = 2;
  private final AdImageSize requestedSize;
  private final AdImageSize displaySize;
  /**
   * Static and replaced by each constructor call, so getAdManager returns the manager of the most
   * recently built container.
   */
  private static AdManager adManager;
  private final String adPlacement;
  private final SplashScreen callback;
  private final MouseAdapter mouseHandler;
  private JLabel imageLabel;
  private final Dimension cellSize;
  final float scale;

  public AdImageSize getDisplaySize() {
    return displaySize;
  }

  public Dimension getCellSize() {
    return cellSize;
  }

  public int getPadding() {
    return PADDING;
  }

  public int getGap() {
    return PADDING;
  }

  public static AdManager getAdManager() {
    return adManager;
  }

  public AdImageContainer(SplashScreen callback,
      AdImageSize reqSize, String placement, float scale) {
    super(new BorderLayout());

    this.callback = callback;
    adPlacement = placement;
    requestedSize = reqSize;
    displaySize = AdImageSize.LARGE;
    this.scale = scale;
    // The cell is always sized from LARGE, not from the requested size: with scale 1.5 it becomes
    // 450 by 375.
    cellSize = new Dimension(
      (int) (displaySize.width() * scale),
      (int) (displaySize.height() * scale));

    adManager = new AdManager();
    buildUi();

    // Listeners are attached after buildUi has started, so a click can arrive while the image is
    // still loading.
    mouseHandler = new AdMouseHandler(this);
    addMouseMotionListener(mouseHandler);
    addMouseListener(mouseHandler);
  }

  protected void handleClick() {
    LOG.info("AdImageContainer: ad image is clicked");
    // The highlight border is drawn only once an image label exists and no login dialog is
    // enabled, but the click is reported in every case.
    if (imageLabel != null && !LoginDialogsMgr.isEnabled()) {
      imageLabel.setBorder(BorderFactory.createMatteBorder(
        GAP, GAP, GAP, GAP, UIManager.getColor(
        "ModernButtonfocus.highlight")));
    }
    adManager.reportImageClicked();

    var payload = adManager.getPayload();
    if (payload == null) {
      return;
    }

    String url;
    if (payload.getTarget().startsWith("tws://")) {
      url = payload.getTargetAlt();
    } else {
      url = payload.getTarget();
    }

    openUrl(url);
  }

  static void openUrl(String url) {
    LOG.info("AdImageContainer: open image url {}", url);
    // SSO links go through the pre-logon authenticator instead of the plain URL opener.
    if (SsoAuthenticator.isSsoUrl(url)) {
      LOG.debug("Opening as SSO: {}", url);
      PreLogonSsoAuthenticator.handleSsoUrl(url, new SsoLinkHandler(false));
      return;
    }
    BaseUrlOpener.openUrl(url);
  }

  private void buildUi() {
    LOG.info("AdImageContainer: start build ads UI");
    setOpaque(false);
    // The placement string is passed as the manager's first argument, which sendRequest sends as
    // the X-USERNAME header when it is not null.
    adManager.getNextImage(adPlacement,
        requestedSize)
      .thenApplyAsync(image -> {
        // This runs on the UI executor because it changes Swing components. A null image shows the
        // no-ad splash and yields null, so the next stage does nothing.
        if (image == null) {
          LOG.info("AdImageContainer: display regular background image without ads");
          if (callback != null) {
            callback.showNoAdSplash();
          }
          return null;
        }
        imageLabel = new ScaledImageLabel(this, new ImageIcon(image), image);
        add(imageLabel, BorderLayout.CENTER);

        revalidate();
        return image;
      }, StringUtils.UI_EXECUTOR)
      .thenAccept(image -> {
        if (image == null) {
          return;
        }

        LOG.info("AdImageContainer: ad image is shown");
        // The impression is reported only after the label has been added, and then the next image
        // is fetched into the cache for a later start.
        adManager.setImageRequested(true);
        adManager.reportImageShown();
        adManager.requestImageToCache(adPlacement, requestedSize);
      })
      .exceptionally(throwable -> {
        LOG.catching(throwable);
        if (callback != null) {
          callback.showNoAdSplash();
        }
        return null;
      });
  }

    public enum AdImageSize
    {
        LARGE(300, 250),
    
        LARGE_X4(1200, 1000),
    
        MEDIUM(320, 100),
        SMALL(320, 50),
        ;
    
        private final int m_width, m_height;

        /** @return The width */
        public int width()
        {
            return m_width;
        }

        /** @return The height*/
        public int height()
        {
            return m_height;
        }

        /** @return The image size as a url parameter*/
        public String parameter()
        {
            // Yields the width, an x and the height, for example 300x250 for LARGE.
            return TextUtils.concatenate(new Serializable[]{m_width, "x", m_height});
        }
        private AdImageSize(int width, int height)
        {
            m_width = width;
            m_height = height;
        }
    }
}
