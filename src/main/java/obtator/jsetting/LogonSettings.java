/*
 * Static access to the current login session's settings, with the source chosen by the server
 * bridge. In server mode, getSettings returns the bridge's session and setSettings is ignored.
 * Otherwise the locally held session is used, and it starts as a fresh LoginSettings.
 */
package obtator.jsetting;

import obtator.iserver.ServerBridgeFactory;
import obtator.jclient.BeeUser;
import obtator.jclient.login.LoginSession;
import obtator.jclient.login.LoginSettings;
import obtator.jutils.StringUtils;

public class LogonSettings {
    private static LoginSession settings = new LoginSettings();

    public static void setSettings(LoginSession settings) {
        if (!ServerBridgeFactory.getBridge().isServerMode()) {
            LogonSettings.settings = settings;
        }
    }

    public static LoginSession getSettings() {
        if (ServerBridgeFactory.getBridge().isServerMode()) {
            return ServerBridgeFactory.getBridge().getSession();
        }
        return settings;
    }

    /**
     * In server mode this returns null without consulting the bridge session, whereas getSetting
     * does consult it.
     */
    public static String getSettingOrNull(String name) {
        if (ServerBridgeFactory.getBridge().isServerMode()) {
            return null;
        }
        return getSettings().findSetting(name);
    }

    /**
     * removeSetting and getAccountName read the local field directly, so in server mode they act
     * on the local session rather than the bridge's.
     */
    public static void removeSetting(String name) {
        settings.removeSetting(name);
    }

    public static String getAccountName() {
        return settings.getAccountName();
    }

    public static String getSetting(String name) {
        return getSettings().getSetting(name);
    }

    /**
     * Both names are normalized before a case-insensitive compare, so spacing or case differences
     * that normalize the same still match.
     */
    public static boolean isSameAccount(String name) {
        return StringUtils.equalsIgnoreCase(StringUtils.normalize(getSettings().getAccountName()),
                StringUtils.normalize(name));
    }

    public static void applySetting(BeeUser user) {
        getSettings().applySetting(user);
    }

}
