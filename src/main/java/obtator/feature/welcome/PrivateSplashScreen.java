package obtator.feature.welcome;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import jclient.LauncherProperties;
import obtator.autoupdate.InstallerType;
import obtator.jclient.LoginDialogsMgr;
import obtator.jsetting.JtsSettings;
import obtator.jutils.AbstractProgressReporter;
import obtator.jutils.FileUtils;
import obtator.jutils.NamedThread;
import obtator.jutils.StringUtils;
import obtator.ibgconnect.GatewayBridgeRegistry;
import obtator.trader.common.images.DefaultSplashImage;
import obtator.trader.common.images.GatewaySplashImage;
import obtator.trader.common.images.PrivateSplashFallbackImage;
import obtator.trader.common.images.PublicSplashFallbackImage;
import obtator.trader.common.images.TwsSplashImage;
import obtator.trader.common.images.WhiteLabelSplashImage;

/**
 * Chooses the splash image: a downloaded private image kept in the config directory, or a built-in
 * default picked by application mode.
 */
public class PrivateSplashScreen {

    static final Logger logger = LogManager.getLogger(PrivateSplashScreen.class);

    private static final String SPLASH_URL_PROPERTY = "jnlp.splashUrl";

    private static final String SPLASH_IMAGE_FILE_NAME = "splash_screen_image";
    /**
     * Both sides of a downloaded image must exceed this many pixels, so a 99-pixel-high image
     * falls back to the default.
     */
    private static final int MAX_SPLASH_HEIGHT = 99;

    /**
     * Splash URL used when the JNLP property is not set.
     */
    private static String splashUrlOverride;

    /**
     * Used only when the jnlp.splashUrl system property is empty or unset; a set property always
     * takes precedence.
     */
    public static void setSplashUrlOverride(String url)
    {
        splashUrlOverride = url;
    }

    /**
     * Starts downloading the private splash image in the background, or
     * removes the stored image when no splash URL is configured.
     */
    public static void downloadSplash()
    {
        String url = resolveSplashUrl();

        // Once a gateway bridge is set, nothing is downloaded or deleted.
        if (GatewayBridgeRegistry.isBridgeUnset())
        {
            // With no URL configured, any earlier downloaded image is removed so it is no longer
            // shown.
            if (StringUtils.isEmpty(url))
            {
                deleteSplashFile();
                return;
            }
            // The download runs on its own named thread so the caller does not wait on the
            // network.
            new NamedThread(new UrlDownloadRunnable(url), PrivateSplashScreen.class.getSimpleName() + "-Download").start();
        }
    }

    /**
     * Return the contents of the private splash screen.
     */
    public static Image loadSplashImage(boolean tryDownload)
    {
        BufferedImage image = null;

        // The stored file is read only when login dialogs are disabled and no bridge is set.
        if (!LoginDialogsMgr.isEnabled() && GatewayBridgeRegistry.isBridgeUnset())
        {
            File splashFile = new File(getSplashFilePath());

            if (splashFile.exists())
            {
                try
                {
                    BufferedImage privateSplash = ImageIO.read(splashFile);

                    // only images larger than the limit in both dimensions are used
                    if (privateSplash != null && privateSplash.getHeight() > MAX_SPLASH_HEIGHT && privateSplash.getWidth() > MAX_SPLASH_HEIGHT)
                    {
                        image = privateSplash;
                    }

                }
                catch (Exception e)
                {
                    // A read failure is logged and the default image is used instead.
                    logger.error("Cannot read Private Splash Image: {}", e.getMessage());
                }
            }
        }

        // Reached for a missing, unreadable or too-small file as well as the skipped cases.
        if (image == null)
        {
            return defaultSplashImage(tryDownload);
        }

        return image;
    }

    /**
     * Return the default splash image for the running application.
     */
    private static Image defaultSplashImage(boolean tryDownload)
    {
        // Order matters: login dialogs win over Lynx, and Lynx wins over the alternate-splash
        // setting.
        if (LoginDialogsMgr.isEnabled()) {
            return TwsSplashImage.getImage();
        } else if (LauncherProperties.isLynx()) {
            return GatewaySplashImage.getImage();
        } else if (JtsSettings.useAlternateSplash()) {
            // tryDownload changes the choice only when the alternate splash is on.
            if (!tryDownload) {
                return InstallerType.getInstance().isInstall4jWhiteLabeled() ? WhiteLabelSplashImage.getImage() : DefaultSplashImage.getImage();
            }
            return InstallerType.getInstance().isInstall4jWhiteLabeled() ? PrivateSplashFallbackImage.getImage() : PublicSplashFallbackImage.getImage();
        } else {
            return InstallerType.getInstance().isInstall4jWhiteLabeled() ? PrivateSplashFallbackImage.getImage() : PublicSplashFallbackImage.getImage();
        }
    }


    /**
     * Return the specified URL for the Private Splash Screen.
     */
    private static String resolveSplashUrl()
    {
        String splashUrl = getSplashUrlProperty();

        if (StringUtils.isEmpty(splashUrl)) {
            splashUrl = splashUrlOverride;
        }

        return splashUrl;
    }

    /**
     * Return the URL for the private splash image, from the JNLP property.
     */
    private static String getSplashUrlProperty()
    {
        return System.getProperty(SPLASH_URL_PROPERTY);
    }

    /**
     * Return the path to the Private Splash image file.
     */
    private static String getSplashFilePath()
    {
        // The directory and the file name are joined directly, so the directory string must end
        // with a separator.
        return WelcomeScreen.getConfigDir() + SPLASH_IMAGE_FILE_NAME;
    }

    /**
     * Delete the private splash file from the user's directory.
     */
    private static boolean deleteSplashFile()
    {
        File splashFile = new File(getSplashFilePath());

        boolean result = false;

        // Only a regular file is deleted; returns false when none exists or deletion fails.
        if (splashFile.isFile())
        {
            logger.info("Removing splash_screen_image file from user's directory");
            result = splashFile.delete();
        }

        return result;
    }

    /**
     * Download the private splash image file.
     * <p>
     * If the download did not succeed, log whether an existing splash file
     * is kept and return false.  Otherwise return whether the download
     * completed.
     *
     * @return boolean indicating the status of the download
     */
    static boolean downloadSplashFile(String spashImageUrl)
    {
        boolean status = false;

        try
        {
            String targetPath = getSplashFilePath();

            AbstractProgressReporter listener = new SplashDownloadListener(targetPath);

            FileUtils.download(spashImageUrl, targetPath, listener);

            if (listener.hasFailed())
            {
                File file = new File(targetPath);

                // The message tells whether an older image is still on disk.
                String fileStatus = (file.isFile()) ? "Unable to update %s, using existing file" : "%s is missing, unable to update";

                logger.info("Private Splash: {}", String.format(fileStatus, targetPath));
            }
            else
            {
                status = listener.isComplete();
            }
        }
        catch (Exception e)
        {
            // Any exception leaves the status false.
            logger.catching(e);
        }

        return status;
    }
}
