/*
 * Describes the application's running context: mode flags, server and session data, credentials,
 * locale, restart handling and named settings. It adds these to the mode source and panel model
 * provider it extends. DEFAULT_CONTEXT gives a stateless fallback.
 */
package obtator.jclient.context;

import java.util.Map;

import obtator.autorestart.AutoRestartDescriptor;
import obtator.jclient.PanelModelProvider;
import obtator.trader.common.url.CookbookModeSource;

public abstract interface IApplicationContext extends CookbookModeSource, PanelModelProvider {

    public static final String NO_INI_FILE = "NoIniFile";

    public static final String I_SERVER_MODE = "IServerMode";

    public static final String NO_RSS_NEWS = "NoRssNews";

    /**
     * Created once when the interface is initialized. DefaultApplicationContext is
     * package-private, so code outside this package reaches it only through this constant.
     */
    public static final IApplicationContext DEFAULT_CONTEXT = new DefaultApplicationContext();

    public boolean isDemoMode();

    public boolean isPaperTrading();

    public boolean isReadOnly();

    public boolean isOffline();

    public boolean isInstaller();

    public boolean isAutoRestart();

    public boolean isLocal();

    public boolean isSecure();

    public String getServerName();

    public Map<String, String> getCustomSettings();

    public boolean isLoggedIn();

    public String getSetting(String key);

    public boolean isTestMode();

    public boolean isSilent();

    public UserScope getUserScope();

    public String getSessionId();

    public String getToken2();

    public byte[] getCertificate();

    public String getLocale();

    public boolean isUpdated();

    public AutoRestartDescriptor getRestartHandler();

    /**
     * Who the user is: an external customer or one of the in-house scopes.
     */
    public enum UserScope {
        EXTERNAL,
        QA,
        ENTERPRISE,
        INTERNAL
    }
}
