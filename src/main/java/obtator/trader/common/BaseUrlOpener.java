/*
 * Base for objects that yield a URL and open it: subclasses supply getUrl and open, and this class
 * turns that URL into a HotBackupUrl link carrying the hot-backup-site check token fixed at
 * construction. The static helpers open a URL string in steps: optionally add an external-browser
 * query parameter, rewrite help paths, then send it through the connection of the first
 * ConnectionAware frame, or through BrowserOpener when there is no such connection.
 */
package obtator.trader.common;

import java.awt.Frame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jclient.ConnectionAware;
import obtator.jconnection.AuthSession;
import obtator.jutils.BrowserOpener;
import obtator.jutils.HotBackupUrl;
import obtator.jutils.UrlCreator;
import obtator.jutils.StringUtils;

public abstract class BaseUrlOpener {

  private static final Logger log = LogManager.getLogger(BaseUrlOpener.class);

  private final UrlCreator.CheckHbSitesToken checkToken;

  abstract public String getUrl();

  abstract public void open();

  public BaseUrlOpener() {
    // With no token given, links are built with DO_NOT_CHECK_HB_SITES.
    this(UrlCreator.CheckHbSitesToken.DO_NOT_CHECK_HB_SITES);
  }

  public BaseUrlOpener(UrlCreator.CheckHbSitesToken token) {
    checkToken = token;
  }

  public HotBackupUrl toLink() {
    return createLink(getUrl());
  }

  public HotBackupUrl createLink(String urlString) {
    // A null or empty string gives null rather than a link, so toLink returns null whenever getUrl
    // yields nothing.
    return StringUtils.isEmpty(urlString) ? null : new HotBackupUrl(urlString, checkToken);
  }

  private static final String faqPath = "faq/desktop1/desktop.html";
  private static final String betaFaqPath = "faq/beta/desktop1/desktop.html";
  private static final String desktopPath = "desktop1/desktop.html";
  private static final String webIndexPath = "web1/index.html";

  /**
   * Rewrites only FAQ help URLs: "…/faq/desktop1/desktop.html?x" becomes
   * "…/faq/web1/index.html?x", and the beta FAQ path is rewritten the same way; other URLs and
   * null pass through unchanged.
   */
  public static String fixHelpPath(String urlString) {
    if (urlString != null) {
      if (urlString.contains(faqPath)) {
        urlString = urlString.replace(desktopPath, webIndexPath);
      } else if (urlString.contains(betaFaqPath)) {
        urlString = urlString.replace(desktopPath, webIndexPath);
      }
    }
    return urlString;
  }

  public static void openUrl(String urlString) {
    openUrlInBrowser(urlString, false);
  }

  public static void openUrlInBrowser(String urlString, boolean forceExternal) {
    if (StringUtils.isEmpty(urlString)) {
      log.warn("this method should not be called with null url");
      return;
    }

    if (forceExternal) {
      String param = "ext_browser=true";
      // "a?b=1" becomes "a?b=1&ext_browser=true", while "a" becomes "a?ext_browser=true"; this
      // runs before fixHelpPath, which only touches the path part.
      String delim = urlString.contains("?") ? "&" : "?";
      urlString += (delim + param);
    }
    urlString = fixHelpPath(urlString);

    /*
     * Use the session of the first open ConnectionAware frame, if any; otherwise open the browser directly.
     */
    AuthSession session = null;
    // Only the first matching frame is asked; if its connection is null, the loop does not try
    // later frames and the browser path is taken.
    for (Frame frames : Frame.getFrames()) {
      if (frames instanceof ConnectionAware) {
        session = ((ConnectionAware) frames).getConnection();
        break;
      }
    }
    if (session != null) {
      session.sendUrl(urlString);
    } else {
      try {
        // Failures are logged here and not passed to the caller.
        BrowserOpener.open(urlString, true);
      } catch (Exception ex) {
        log.error(ex);
      }
    }
  }

  /**
   * Shared static array; setScratch swaps in the caller's array reference and getScratch returns
   * it as is.
   */
  private static int[] scratch = new int[5];
  public static void setScratch( int[] scratch) {BaseUrlOpener.scratch = scratch;}
  public static int[] getScratch() {return scratch;}

}
