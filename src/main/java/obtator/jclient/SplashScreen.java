/*
 * Paints a splash window with a background image, a logo and a welcome pane, all sized from a
 * scale factor fixed at class load. createScale measures text in the current font size against a
 * 16pt Dialog font, and the scaled* helpers multiply the 900 by 500 base window and the 400-pixel
 * side panel by that factor. buildContent loads the splash image, falls back to the scaled logo,
 * picks the label font and assembles the content pane. dispose flushes the image and releases
 * resources before the base class disposes the window, and the static accessors expose image and
 * color fields to other classes in the package.
 */
package obtator.jclient;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Window;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.UIManager;

import jutils.ScaleFactor;
import obtator.Dimens;
import obtator.autoupdate.InstallerType;
import obtator.feature.welcome.PrivateSplashScreen;
import obtator.feature.welcome.WelcomeScreen;
import obtator.jtscomponents.BackgroundPainter;
import obtator.jtscomponents.PanelSettings;
import obtator.jtscomponents.plaf.modern.ModernFonts;
import obtator.jutils.ProgramUtils;
import obtator.trader.common.KeyboardIcons;
import obtator.trader.common.tag.MessageTags;

public class SplashScreen extends BackgroundPainter {
   private static final int BASE_WIDTH = 900;
   private static final int BASE_HEIGHT = 500;
   private static final int PANEL_WIDTH = 400;
   private static final int TITLE_FONT_SIZE = 32;
   private static final int BASE_FONT_SIZE = 16;
   public static final Color DEFAULT_COLOR;
   /**
    * Computed once in the static block, so a font-size change later in the run does not rescale
    * the splash.
    */
   public static final ScaleFactor scale;
   Image image;
   Font font;
   String tagline = "";

   public static int scaledWidth() {
      return (int)(900.0F * scale.getX());
   }

   public static int scaledHeight() {
      return (int)(500.0F * scale.getX());
   }

   public static int scaledPanelWidth() {
      return (int)(400.0F * scale.getX());
   }

   /**
    * Equals 500 times the factor, the width left for content beside the side panel: 500 at scale
    * 1.0, or 625 at 1.25.
    */
   public static int scaledContentWidth() {
      return (int)(900.0F * scale.getX() - 400.0F * scale.getX());
   }

   void loadTagline() {
      this.tagline = MessageTags.TAGLINE.getText();
   }

   @Override
   protected void buildContent(Window window, PanelSettings settings) {
      boolean guarded = ManagedDialog.getGuardState() != null;
      Image currentImage = this.backgroundImage;
      if (!guarded) {
         // The splash image is loaded only once; later calls keep the existing one.
         if (currentImage == null) {
            this.backgroundImage = PrivateSplashScreen.loadSplashImage(false);
         }

         currentImage = this.image;
      }

      // The logo stands in when no image has been set, unless the build is white-labeled.
      if (currentImage == null && !InstallerType.getInstance().isInstall4jWhiteLabeled()) {
         Image logo = KeyboardIcons.LOGO.getImage();
         if (logo != null) {
            // The logo is scaled by the horizontal factor in both directions, which keeps its
            // aspect ratio; hint 4 is Image.SCALE_SMOOTH.
            this.image = logo.getScaledInstance((int)(logo.getWidth(null) * scale.getX()), (int)(logo.getHeight(null) * scale.getX()), 4);
         }
      }

      Font labelFont = UIManager.getFont("Label.font");
      Font chosenFont = labelFont;
      String fontName;
      if (!guarded) {
         // When there is no Label.font, the ModernFonts family name is used.
         if (labelFont == null) {
            fontName = ModernFonts.getFontFamily();
         } else {
            chosenFont = labelFont;
            fontName = labelFont.getFontName();
         }
      } else {
         fontName = chosenFont.getFontName();
      }

      // Uses the plain style, two points below the app font size but never under 7: size 12 gives
      // 10, and size 8 gives 7.
      this.font = new Font(fontName, 0, Math.max(7, Dimens.getFontSize() - 2));
      JPanel contentPanel = new JPanel(new BorderLayout());
      contentPanel.setOpaque(false);
      if (!guarded) {
         // The welcome pane takes the west side only when the settings don't ask the content to
         // fill the whole window; it sits at the bottom of a west column sized scaledPanelWidth by
         // scaledHeight.
         if (!settings.getTakeWholeSpace()) {
            JLayeredPane welcomePane = WelcomeScreen.createPane(false, WelcomeScreen.getSplashScreen(), scale.getX());
            if (guarded) {
               return;
            }

            if (welcomePane != null) {
               welcomePane.setPreferredSize(new Dimension(scaledPanelWidth(), scaledHeight()));
               JPanel westPanel = new JPanel(new BorderLayout());
               westPanel.setOpaque(false);
               westPanel.add(welcomePane, "South");
               contentPanel.add(westPanel, "West");
            }
         }

         // The center always gets the main content, with or without the welcome pane.
         contentPanel.add(this.createContentPanel(window), "Center");
         super.setContentPane(contentPanel);
      }
   }

   @Override
   public void dispose() {
      boolean guarded = ManagedDialog.getGuardState() != null;
      if (!guarded) {
         if (this.backgroundImage != null) {
            // Flushing frees the image's cached pixel data before the base class disposes the
            // window.
            this.backgroundImage.flush();
         }

         this.releaseResources();
         ProgramUtils.destroyIfDisposable(this.disposableContent);
      }

      super.dispose();
   }

   @Override
   protected JRootPane createRootPane() {
      // Supplies a BackgroundRootPane bound to this screen in place of the default root pane.
      return new BackgroundRootPane(this);
   }

   // Scales relative to the default 16pt font when the option is enabled
   private static ScaleFactor createScale() {
      if (LoginDialogsMgr.isEnabled()) {
         String sample = "QWERTYUIOPASDFGHJKLZXCVBNMqwertyuiopasdfghjklzxxcvbnm1234567890_[],.!@#$%^&*()_+";
         Font baseFont = new Font("Dialog", 0, 16);
         Font currentFont = new Font(baseFont.getFontName(), baseFont.getStyle(), Dimens.getFontSize());
         float minFactor = 0.25F;
         // The height weight rises with font size as 0.25 + 0.018 × size, so 16pt gives 0.538 and
         // 20pt gives 0.61.
         float heightFactor = (float)(minFactor + 2.0 * (0.7 - minFactor) / 50.0 * Dimens.getFontSize());
         FontRenderContext context = new FontRenderContext(new AffineTransform(), true, true);
         // Both fonts measure the same sample string with antialiasing and fractional metrics
         // turned on, so only the size differs between them.
         Rectangle2D baseBounds = baseFont.getStringBounds(sample, context);
         // X is the width ratio, so a sample 25% wider gives 1.25; Y adds only the weighted share
         // of the height growth, so text 20% taller at 20pt gives 1 + 0.61 × 0.2 = 1.122.
         Rectangle2D currentBounds = currentFont.getStringBounds(sample, context);
         // At the 16pt default the width term is 0, so X and Y both stay 1.0.
         return new ScaleFactor(
            1.0F + (float)((currentBounds.getWidth() - baseBounds.getWidth()) / baseBounds.getWidth()),
            1.0F + (float)(heightFactor * (currentBounds.getHeight() - baseBounds.getHeight()) / baseBounds.getHeight())
         );
      } else {
         // When the option is off no scaling is applied, and every scaled size equals its base
         // value.
         return new ScaleFactor(1.0F, 1.0F);
      }
   }

   static Image getImage(SplashScreen screen) {
      return screen.image;
   }

   static Image getSplashImage(SplashScreen screen) {
      return screen.backgroundImage;
   }

   static Color getForegroundColor(SplashScreen screen) {
      return screen.paintColor;
   }

   static Color getBackgroundColor(SplashScreen screen) {
      return screen.backgroundColor;
   }

   static {
      DEFAULT_COLOR = Color.GRAY;
      scale = createScale();
   }
}
