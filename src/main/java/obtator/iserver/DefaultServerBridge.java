/*
 * Server bridge used outside the server engine, where there is no session, connection or login to
 * report. Status checks return fixed values, most getters return null, false, zero or an empty
 * string, and setters do nothing. The remaining methods log through ServerBridgeFactory's logger,
 * build a timer-backed async task, read the calling thread's name, or return a fixed title or a
 * new resource provider. isReadOnlyMode and isClientPortal also write shared state in
 * ServerBridgeFactory and StringUtils, so calling them has effects beyond their return value.
 */
package obtator.iserver;

import java.math.BigInteger;
import java.util.ResourceBundle;

import org.apache.logging.log4j.core.config.Configuration;

import obtator.ji18n.DefaultResourceProvider;
import obtator.ji18n.ResourceProvider;
import obtator.jclient.login.LoginSession;
import obtator.jconnection.Connection;
import obtator.jutils.OvernightManager;
import obtator.jutils.StringUtils;
import obtator.jutils.WarningFactory;
import obtator.jutils.thread.Snoozer2;
import obtator.trader.common.url.UrlRegistry;

/**
 * Default server interface for minimalistic Java applications outside of
 * the iServer engine.
 */
class DefaultServerBridge implements ServerBridge {

    /**
     * Always null, and findManager returns this same result, so callers never get a manager.
     */
    @Override
    public OvernightManager createSession(ServerInstance sid) {
        return null;
    }
    
    @Override
    public boolean isReadOnlyMode(ServerInstance sid) {
    	String bridgeName=ServerBridgeFactory.getBridgeName();
    	
		ServerBridgeFactory.LOG.warn("Error",
    			WarningFactory.createWarning("Should not be called out of iServer: setting isReadOnlyMode as true ")
    	);
    	// Side effect: with no main instance, this stores a bridge name in ServerBridgeFactory,
    	// and a later isClientPortal call then sees that name as non-null.
    	if (StringUtils.getMainInstance()==null)
    	    ServerBridgeFactory.setBridgeName("PB63vc");
        return true;
    }

    @Override
    public boolean isClientPortal(ServerInstance sid) {
    	String bridgeName=ServerBridgeFactory.getBridgeName();
    	
		ServerBridgeFactory.LOG.warn("Error",
    			WarningFactory.createWarning("Should not be called out of iServer: setting isClientPortal as false ")
    	);
    	// Example: after isReadOnlyMode has run with no main instance, the bridge name is set, so
    	// this call passes a one-element array holding null to StringUtils.setArgs.
    	if (bridgeName!=null)
    	    StringUtils.setArgs(new String[1]);
    	return false;
    }

    @Override
    public jutils.async.TaskScheduler createAsyncTask(String name, boolean dm) {
        // Creates a new scheduler on every call, passing the name and daemon flag through
        // unchanged.
        return new jutils.async.TimerAdapter(name, dm);
    }
    
    @Override
    public boolean isReady() {
        return false;
    }
    
    @Override
    public boolean isLoggedIn() {
        return false;
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public boolean isDefaultServer() {
        // Reports itself as the default server even though it is never ready, logged in or
        // connected.
        return true;
    }


    @Override
    public Snoozer2 scheduleTask(Runnable task,
	        int delay, boolean daemon, int maxn) {
	    // Nothing is scheduled and the task never runs; callers get null instead of a snoozer.
	    return null;
	}

	/** Get server context */
    @Override
    public Object getContext() {
        return null;
    }

	/** Get server session key */
    @Override
    public BigInteger getSessionKey() {
        return null;
    }

	/** Set the server session key value */
    @Override
    public void setSessionKey(BigInteger key) {
    }
    

	/**
	 * Returns config instance
	 * 
	 * @return the connection
	 */
	@Override
    public Connection getConfig() {
    	return null;
    }


    @Override
    public String getAppTitle() {
    	return StringUtils.APP_TITLE;
    }

	/**
	 * Get the current thread name
	 * 
	 * @return thread name
	 */
	@Override
    public String getThreadName() {
		// The result depends on the caller, since it names whichever thread invokes this method.
		return Thread
        .currentThread()
        .getName()
		;
	}

	@Override
    public String getServerVersion() {
		// Returns an empty string rather than null, unlike getServerUrl and the name getters.
		return "";
	}

	@Override
    public boolean isLaunched() {
		return false;
	}

	@Override
    public void setLaunched(boolean launched) {
	}

	@Override
    public boolean isStarted() {
		return false;
	}

	@Override
    public void setStarted(boolean started) {
		return;
	}

	@Override
    public String getServerUrl() {
		return null;
	}

	@Override
    public boolean isOffline() {
		return false;
	}

	@Override
    public String getLoginName() {
		return null;
	}

	@Override
    public int getPort() {
		return 0;
	}

	@Override
    public boolean isAutoLogin() {
		return false;
	}

	@Override
    public String getUserName() {
		return null;
	}

	@Override
    public LoginSession getLoginContext() {
		return null;
	}

	@Override
    public UrlRegistry getUrlConfig() {
		return null;
	}

	@Override
    public void configureLogging(Configuration config) {
		
	}

	@Override
    public boolean isSslEnabled() {
		return false;
	}

	@Override
    public boolean acceptHost(String h) {
		// Every host name is accepted, including null.
		return true;
	}

	@Override
    public void setDebugMode(boolean debug) {
	}

	@Override
    public void appendDiagnostics(StringBuilder b) {
	}

	@Override
	public ResourceProvider createResourceBundle(
        ClassLoader ldr, ResourceBundle.Control controller)
    {
        // The class loader and bundle control are ignored; each call returns a new provider.
        return new DefaultResourceProvider();
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public boolean isServerMode() {
        return false;
    }

    @Override
    public LoginSession getSession() {
        return null;
    }

    @Override
    public boolean isDaylightPreferred() {
        return false;
    }

    @Override
    public boolean isSimpleErrorMode() {
        return false;
    }

    @Override
    public boolean isTooltipCheckDisabled() {
        return false;
    }

    @Override
    public OvernightManager findManager(ServerInstance sid) {
        return createSession(sid);
    }

    @Override
    public void reportMessage(CharSequence message) {
        ServerBridgeFactory.LOG.error(message);
    }

    @Override
    public void reportThrowable(Throwable t) {
        // onError is not overridden here, so the interface default, which does nothing, receives
        // the throwable.
        onError(t);
    }
}
