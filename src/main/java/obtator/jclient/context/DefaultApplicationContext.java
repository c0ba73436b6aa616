/*
 * Gives fixed answers for IApplicationContext. Every boolean flag is false except isTestMode,
 * which is true. The mode is CookbookMode.DEFAULT, the scope EXTERNAL, the model
 * ClientSession.DEFAULT and the server name an empty string, while every other getter returns
 * null. It keeps no state, so the one instance in IApplicationContext.DEFAULT_CONTEXT can serve
 * every caller.
 */
package obtator.jclient.context;

import java.util.Map;

import obtator.autorestart.AutoRestartDescriptor;
import obtator.jclient.ClientSession;
import obtator.trader.common.url.CookbookMode;

class DefaultApplicationContext implements IApplicationContext {

    public CookbookMode getMode() {
        return CookbookMode.DEFAULT;
    }

    public String getAddress() {
        return null;
    }

    public boolean isDemoMode() {
        return false;
    }

    public boolean isPaperTrading() {
        return false;
    }

    public boolean isReadOnly() {
        return false;
    }

    public boolean isOffline() {
        return false;
    }

    public boolean isInstaller() {
        return false;
    }

    public boolean isAutoRestart() {
        return false;
    }

    public boolean isLocal() {
        return false;
    }

    public boolean isSecure() {
        return false;
    }

    public String getServerName() {
        return "";
    }

    public boolean isLoggedIn() {
        return false;
    }

    public IApplicationContext.UserScope getUserScope() {
        return IApplicationContext.UserScope.EXTERNAL;
    }

    public ClientSession getModel() {
        return ClientSession.DEFAULT;
    }

    public String getSessionId() {
        return null;
    }

    public boolean isTestMode() {
        return true;
    }

    public boolean isSilent() {
        return false;
    }

    public String getToken2() {
        return null;
    }

    public byte[] getCertificate() {
        return null;
    }

    public String getLocale() {
        return null;
    }

    public boolean isUpdated() {
        return false;
    }

    public AutoRestartDescriptor getRestartHandler() {
        return null;
    }

    /**
     * Every key yields null, and getCustomSettings also returns null rather than an empty map, so
     * callers reading settings from this context must handle null.
     */
    public String getSetting(String key) {
        return null;
    }

    public Map<String, String> getCustomSettings() {
        return null;
    }
}
