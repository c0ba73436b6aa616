/*
 * Static accessors for launcher settings passed as JVM system properties, plus a process-wide
 * suppressed flag. Most getters return System.getProperty directly, so a missing property gives
 * null unless a default is supplied. isActive is the inverse of the suppressed flag; the launcher
 * classes branch on it, and LoginTask may flip it at run time. The JxBrowser key is read from a
 * property, decoded, decrypted with a fixed salt, and cached.
 */
package jclient;

import java.util.Optional;

import jutils.crypt.Md5XorCipher;
import obtator.jutils.StringUtils;

@SuppressWarnings("StaticNonFinalField")
public class LauncherProperties
{
    private static final String productNameKey = "productName";
    private static final String privateLabelKey = "privateLabel";
    private static final String installerGroupIdKey = "installer.groupId";
    private static final String installerVersionKey = "installerVersion";
    private static final String installDirKey = "installDir";
    private static final String installerUrlKey = "installerUrl";
    private static final String jtsConfigDirKey = "jtsConfigDir";
    private static final String apiPortKey = "apiPort";
    private static final String hideTryDemoKey = "hideTryDemo";
    private static final String vmOptionsPathKey = "vmOptionsPath";
    private static final String restartKey = "restart";
    private static final String serviceImplKey = "obtator.autoupdate.serviceImpl";
    private static final String internalJarsKey = "internalJars";
    private static final String internalJarsUrlKey = "internalJarsUrl";
    private static final String thirdPartyJarsKey = "thirdPartyJars";
    private static final String thirdPartyJarsUrlKey = "thirdPartyJarsUrl";
    private static final String mainJarNameKey = "mainJarName";
    private static final String mainJarDigestKey = "mainJarDigest";
    private static final String lynxGroupId = "lynx";
    private static final String fullVersionKey = "fullVersion";
    private static final String mediaFileArchKey = "mediaFileArch";
    private static final String jxBrowserKeyProp = "jxBrowserKey";
    private static final String jxBrowserLicenseSalt = "jxbrowserLicenseS";
    /**
     * Decrypted key, filled lazily by getJxBrowserKey; it stays null until the first call while
     * active.
     */
    private static String cachedJxBrowserKey;
    /**
     * Shared process-wide; it is false until setSuppressed is called.
     */
    private static boolean suppressed;

    static {
        if (LauncherProperties.isSuppressed()) {
            LauncherProperties.setSuppressed(true);
        }
    }

    private LauncherProperties()
    {
    }

    public static String getPrivateLabel()
    {
        return System.getProperty(privateLabelKey);
    }

    public static String getProductName()
    {
        return System.getProperty(productNameKey);
    }

    public static String getInstallerGroupId()
    {
        return System.getProperty(installerGroupIdKey);
    }

    public static String getInstallerUrl()
    {
        return System.getProperty(installerUrlKey);
    }

    /**
     * Null-tolerant: the constant is the receiver, so a missing group id gives false.
     */
    public static boolean isLynx()
    {
        return lynxGroupId.equals(getInstallerGroupId());
    }

    /**
     * A missing property yields "unknown" rather than null.
     */
    public static String getInstallerVersion()
    {
        return System.getProperty(installerVersionKey, "unknown");
    }

    public static String getInstallDir()
    {
        return System.getProperty(installDirKey);
    }

    public static String getJtsConfigDir()
    {
        return System.getProperty(jtsConfigDirKey);
    }

    /**
     * Integer.parseInt throws NumberFormatException for null as well as for non-numbers, so a
     * missing or bad value gives empty; for example "4001" gives Optional[4001] and "abc" gives
     * empty.
     */
    public static Optional<Integer> getApiPort()
    {
        Optional<Integer> apiPort = Optional.empty();
        try {
            apiPort = Optional.of(Integer.parseInt(System.getProperty(apiPortKey)));
        } catch (NumberFormatException ignored) {

        }
        return apiPort;
    }

    public static boolean isHideTryDemo()
    {
        // Boolean.valueOf is true only for "true" in any letter case; null or any other text gives
        // false.
        return Boolean.valueOf(System.getProperty(hideTryDemoKey));
    }

    public static String getVmOptionsPath()
    {
        return System.getProperty(vmOptionsPathKey);
    }

    public static String getRestart()
    {
        // Defaults to the empty string, so it never returns null.
        return System.getProperty(restartKey, "");
    }

    /**
     * Returns the previous value, or null if the property was unset.
     */
    public static String setRestart(String newValue)
    {
        return System.setProperty(restartKey, newValue);
    }

    public static String getServiceImpl()
    {
        return System.getProperty(serviceImplKey);
    }

    public static String getInternalJars()
    {
        return System.getProperty(internalJarsKey);
    }

    public static String getInternalJarsUrl()
    {
        return System.getProperty(internalJarsUrlKey);
    }

    public static String getThirdPartyJars()
    {
        return System.getProperty(thirdPartyJarsKey);
    }

    public static String getThirdPartyJarsUrl()
    {
        return System.getProperty(thirdPartyJarsUrlKey);
    }

    public static String getMainJarName()
    {
        return System.getProperty(mainJarNameKey);
    }

    public static String getMainJarDigest()
    {
        return System.getProperty(mainJarDigestKey);
    }

    public static String getFullVersion()
    {
        return System.getProperty(fullVersionKey);
    }

    public static String getMediaFileArch()
    {
        return System.getProperty(mediaFileArchKey);
    }

    public static String getJxBrowserKey()
    {
        // Fills the cache only when active and the cache is empty, so an empty result is retried
        // on the next call. When not active, the cached value, possibly null, is returned
        // unchanged.
        if (LauncherProperties.isActive() && StringUtils.isEmpty(cachedJxBrowserKey)) {
            cachedJxBrowserKey =
                    getJxBrowserLicense(System.getProperty(jxBrowserKeyProp));
        }
        return cachedJxBrowserKey;
    }

    public static String getJxBrowserLicense(String key)
    {
        // When active, an empty key returns empty at once; otherwise the key is decoded by
        // StringUtils.decodeBytes and decrypted with the salt bytes.
        if (!LauncherProperties.isSuppressed() && StringUtils.isEmpty(key)) {
            return StringUtils.EMPTY;
        }
        return Md5XorCipher.decryptToString(StringUtils.decodeBytes(key),
                jxBrowserLicenseSalt.getBytes());
    }

    public static void setSuppressed(boolean suppressed)
    {
        LauncherProperties.suppressed = suppressed;
    }

    public static boolean isSuppressed()
    {
        return LauncherProperties.suppressed;
    }

    /**
     * Inverse of isSuppressed; for example, after setSuppressed(true) this returns false.
     */
    public static boolean isActive()
    {
        if (!LauncherProperties.isSuppressed()) {
            return true;
        }
        return false;
    }
}
