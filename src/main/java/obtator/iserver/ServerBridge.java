package obtator.iserver;

import java.math.BigInteger;
import java.util.ResourceBundle;

import org.apache.logging.log4j.core.config.Configuration;

import obtator.jclient.login.LoginSession;
import obtator.jconnection.Connection;
import obtator.jutils.OvernightManager;
import obtator.jutils.thread.Snoozer2;
import obtator.ji18n.ResourceProvider;
import obtator.trader.common.url.UrlRegistry;

/**
 * iServer bridge API.
 */
public interface ServerBridge {

	/**
	 * Create overnight manager instance.
	 * 
	 * @param sid
	 *            server instance
	 * @return manager instance
	 */
	public OvernightManager createSession(ServerInstance sid);

	/**
	 * Check if the server is setup to work in read-only mode.
	 * 
	 * @param sid
	 *            server instance
	 * @return true if read-only mode
	 */
	public boolean isReadOnlyMode(ServerInstance sid) ;

	/**
	 * Check if the server is client portal.
	 * 
	 * @param sid
	 *            server instance
	 * @return true if client portal mode
	 */
	public boolean isClientPortal(ServerInstance sid) ;

	/**
	 * Test login status
	 * 
	 * @return true if logged in
	 */
	public boolean isLoggedIn();

	/**
	 * Test connection status
	 * 
	 * @return true if connected
	 */
	public boolean isConnected();

	/**
	 * Test if the server is the default one
	 * 
	 * @return true if default server
	 */
	public boolean isDefaultServer();

	/**
	 * Create and configure worker instance.
	 * 
	 * @param task
	 *            scheduler task
	 * @param delay
	 *            delay before starting
	 * @param daemon
	 *            if the thread must have this flag
	 * @return snoozer instance
	 */
	public Snoozer2 scheduleTask(Runnable task, int delay, boolean daemon,
	        int maxn);

	/**
	 * Gets the context.
	 * 
	 * @return the context
	 */
	public Object getContext();

	/**
	 * @return session key
	 */
	@Deprecated
	public BigInteger getSessionKey();

	/**
	 * Set the session key
	 * 
	 * @param key
	 *            session key to set
	 */
	@Deprecated
	public void setSessionKey(BigInteger key);

	/**
	 * Test headless server mode
	 * 
	 * @return true if the server is in headless mode
	 */
	public default boolean isHeadless() {
		// Implementations that do not override this are treated as not headless.
		return false;
	}

	/**
	 * Test if the application runs in test mode.
	 * 
	 * @return true if in test mode
	 */
	public default boolean isTestMode() {
		// Implementations that do not override this are treated as outside test mode.
		return false;
	}

	/**
	 * Provide connection instance
	 * 
	 * @return connection instance
	 */
	public Connection getConfig();

	/**
	 * Get the current thread name.
	 * 
	 * @return thread name
	 */
	public String getThreadName();

	/**
	 * Get server version.
	 * 
	 * @return server version
	 */
	public String getServerVersion();

	/**
	 * Check if the server is launched.
	 * 
	 * @return the true if launched, false otherwise
	 */
	public boolean isLaunched();

	/**
	 * Set this server to be started.
	 * 
	 * @param launched
	 *            true if the server was launched
	 */
	public void setLaunched(boolean launched);

	/**
	 * Check if the server was started.
	 * 
	 * @return true if started
	 */
	public boolean isStarted();

	/**
	 * Set the server state as started.
	 * 
	 * @param started
	 *            if started
	 */
	public void setStarted(boolean started);

	/**
	 * Get the server URL.
	 * 
	 * @return server URL
	 */
	public String getServerUrl();

	/**
	 * Test if the server runs in the offline mode.
	 * 
	 * @return true in offline mode
	 */
	public boolean isOffline();

	/**
	 * Provide the login name
	 * 
	 * @return the login name
	 */
	public String getLoginName();

	/**
	 * Get the port of the gateway
	 * 
	 * @return the port of the gateway
	 */
	public int getPort();

	/**
	 * Test if auto login is required.
	 * 
	 * @return true if auto login is required
	 */
	public boolean isAutoLogin();

	/**
	 * Get the user name
	 * 
	 * @return user name
	 */
	public String getUserName();

	/**
	 * Provide login session context
	 * 
	 * @return login session instance
	 */
	public LoginSession getLoginContext();

	/**
	 * Get the URL configurations registry.
	 * 
	 * @return the URL registry associated with this server
	 */
	public UrlRegistry getUrlConfig();

	/**
	 * Configure logging for this server
	 * 
	 * @param config
	 *            configuration
	 */
	public void configureLogging(Configuration config);

	/**
	 * Test if this server instance runs in SSL mode.
	 * 
	 * @return the true if SSL mode, false otherwise
	 */
	public boolean isSslEnabled();
	
	/**
	 * Create async task.
	 * 
	 * @param name
	 *            thread name
	 * @param dm
	 *            daemon thread if true
	 * @return task instance
	 */
	public jutils.async.TaskScheduler createAsyncTask(String name, boolean dm);

	/**
	 * Test host name for the acceptability
	 * 
	 * @param h
	 *            host name
	 * @return true if the host name is accepted
	 */
	public boolean acceptHost(String h);

    /**
     * Set the diagnostic mode
     * 
	 * @param debug
	 */
	public void setDebugMode(boolean debug);

	/**
     * Append diagnostic messages
     * 
     * @param b
     */
	public void appendDiagnostics(StringBuilder b);

	/**
	 * Check if the server is ready.
	 * 
	 * @return true if ready
	 */
	public boolean isReady();

	/**
	 * Provide default application title
	 * 
	 * @return application title
	 */
	public String getAppTitle();

	/**
	 * Maximum connection retries
	 * 
	 * @return maximal number of retries
	 */
	public default int getMaxRetries() {
	    // Implementations that do not override this get a cap of 10 retries; DefaultServerBridge
	    // keeps it.
	    return 10;
	}

	/** Create resource provider */
	public ResourceProvider createResourceBundle(ClassLoader ldr, ResourceBundle.Control controller);

    /**
     * Report an error
     * @param e exception instance
     */
    default void onError(Throwable e) {}
	
	/**
	 * Reset hook, does nothing by default.
	 */
	public default void onReset() {}

	/** Whether failures are reported to the server. */
	public boolean isEnabled();

	/** Whether this process runs inside the server engine. */
	public boolean isActive();

	public boolean isServerMode();

	/** The login session of the server, in server mode. */
	public LoginSession getSession();

	public boolean isDaylightPreferred();

	public boolean isSimpleErrorMode();

	public boolean isTooltipCheckDisabled();

	public OvernightManager findManager(ServerInstance sid);

	public void reportMessage(CharSequence message);

	public void reportThrowable(Throwable t);
}
