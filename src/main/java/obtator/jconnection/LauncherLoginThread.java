/*
 * Drives the launcher's login on a dedicated thread, in either a splash-window mode or a
 * background mode, retrying the connection until it succeeds, the user aborts, or sleeping is cut
 * short. In splash mode each attempt updates the progress window, counts down delays in small
 * steps and checks the volatile abort flag between sleeps. A failed connection picks a retry delay
 * from the backup configuration or the reconnect delay and may report the network as unreachable.
 * For cookbook configurations in default mode, an unknown-host or timeout failure also starts a
 * single shared periodic connectivity timer, which the abort path cancels.
 */
package obtator.jconnection;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Timer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.feature.telemetry.LoginTelemetryTracker;
import obtator.feature.telemetry.TelemetryRecordSource;
import obtator.feature.welcome.Progress;
import obtator.gstat.Auditable;
import obtator.iserver.iServerHotBackupService;
import obtator.jclient.login.LoginHelper;
import obtator.ji18n.Messages;
import obtator.jutils.StringUtils;
import obtator.jutils.NamedThread;
import obtator.jutils.thread.Snoozer2;
import obtator.trader.common.tag.BundleTag;
import obtator.trader.common.url.CookbookMode;
import obtator.trader.common.url.CookbookModeSource;

/**
 * Named "Login" so the thread can be identified; run() must be started once after construction.
 */
public class LauncherLoginThread extends NamedThread {

    private static final Logger            LOGGER                      = LogManager.getLogger( LauncherLoginThread.class );

    private final static BundleTag        connectionErrorTag          = new BundleTag( "Connection_error" );

    private final static BundleTag        connectingErrorTag          = new BundleTag( "Connection_error_connecting" );

    private final static BundleTag        authenticatingTag           = new BundleTag( "Attempt_N_Authenicating" );

    private static final int               MILLIS_PER_SECOND           = 1000;

    private static final int               POLL_INTERVAL_MS            = 250;

    private final static int               MAX_LOGIN_ATTEMPTS          = 3;

    final ApiConnection                    callback;

    /**
     * Milliseconds, as the countdown loop and Thread.sleep in both login paths use it.
     */
    private final int                      loginRetryDelay;

    /**
     * Volatile so a write from another thread is seen by the countdown loops, which poll it
     * between sleeps.
     */
    volatile boolean                       abortRequested;

    private final LoginCallbacks           loginContext;

    private final boolean                  backgroundLogin;

    /**
     * At most one timer is created, guarded by synchronizing on this in addToGARBoring; the abort
     * path cancels it and clears the field.
     */
    Timer                                  connectivityTimer;

    /**
     * The backgroundOnly flag forces the initial retry delay on every attempt, not just the first.
     */
    public LauncherLoginThread( LoginCallbacks loginContext, ApiConnection callback, int loginRetryDelay, boolean backgroundOnly ) {
        super( "Login" ); //$NON-NLS-1$
        this.loginContext = loginContext;
        this.callback = callback;
        this.loginRetryDelay = loginRetryDelay;
        this.backgroundLogin = backgroundOnly;
    }

    /**
     * Runs the login either with the splash window or in the background.
     */
    @Override
    public void run() {
        LOGGER.info( "Starting launcher login thread" ); //$NON-NLS-1$
        if ( this.loginContext.isUiLogin() ) {
            runLoginWithUI();
        } else {
            runLoginWithBrowser();
        }
        // Runs on every exit of either login path, including success, abort and interrupted
        // sleeps.
        Progress.setLoginAttempt( this.loginContext.getRetryCount() );
        LOGGER.info( "Terminating launcher login thread" ); //$NON-NLS-1$
    }

    /**
     * Attempts to connect while showing progress in the splash window. After a failed attempt the retry delay is
     * counted down and the next attempt is started, unless the user aborts.
     */
    private void runLoginWithUI() {
        ApiConnection launcherLogin = this.callback;
        // Cleared before the abort action is registered so a previous run's abort does not stop
        // this one.
        this.abortRequested = false;
        Progress.clearSplashDialog();
        Progress.setAbortAction( new SetFlagTask( this ) );
        Snoozer2.snoozeOnce( 100, new Step0Task( this ) );

        // stays set once a failed connection was found to be caused by an unreachable network
        boolean networkUnreachable = false;
        // Set to false by an abort so that the next pass of the loop returns.
        boolean continueLogin = true;
        while ( true ) {
            if ( !continueLogin ) {
                return;
            }
            try {
                // A retry count of 1 marks the first attempt, which chooses the plain "Step0"
                // messages instead of numbered ones.
                boolean firstAttempt = LauncherLoginThread.this.loginContext.getRetryCount() == 1;
                if ( LauncherLoginThread.this.loginRetryDelay > 0 ) { // retry delay
                    if ( LauncherLoginThread.this.backgroundLogin || firstAttempt ) {
                        refreshSplash();
                        if ( LauncherLoginThread.this.backgroundLogin ) {
                            Progress.onInitStart( Messages.getString( "Step0" ), false ); //$NON-NLS-1$
                        }
                        showRetrySeconds( LauncherLoginThread.this.loginRetryDelay );
                        // Counts down in one-second steps so an abort is noticed within a second;
                        // for a 2500 ms delay it sleeps 1000, 1000 and 500 ms, checking the flag
                        // after each.
                        for ( int countDown = LauncherLoginThread.this.loginRetryDelay; countDown > 0; countDown -= MILLIS_PER_SECOND ) {
                            Thread.sleep( Math.min( countDown, MILLIS_PER_SECOND ) );
                            if ( this.abortRequested ) {
                                this.callback.cancelLogin( this.callback.getConnectionId(), "User abort" ); //$NON-NLS-1$
                                continueLogin = false;
                                return;
                            }
                        }
                    }
                }
                // A socket delay only applies when the backup strategy is on; otherwise connect
                // gets 0 and no extra countdown is shown.
                int socketDelay = LauncherLoginThread.this.loginContext.getBackupStrategy().on()
                        ? launcherLogin.getBackupConfig().getSocketDelay()
                        : 0;

                LOGGER.info( "LauncherLoginThread.runLoginWithUI()[hotBackupStrategy={},loginAttempt={},socketDelay={}].", //$NON-NLS-1$
                        LauncherLoginThread.this.loginContext.getBackupStrategy(), LauncherLoginThread.this.loginContext.getRetryCount(), socketDelay );

                if ( firstAttempt ) {
                    Progress.onInitStart( Messages.getString( "Step0" ), false ); //$NON-NLS-1$
                } else {
                    String srbt = connectingErrorTag.format( String.valueOf( LauncherLoginThread.this.loginContext.getRetryCount() ) );
                    Progress.enableBottomLabel( srbt, "connect", "reconnect" ); //$NON-NLS-1$ //$NON-NLS-2$
                    Progress.onInitStart( srbt, false );
                }

                if ( socketDelay > 0 ) {
                    showRetrySeconds( socketDelay );
                }
                // Attempts are only recorded in login telemetry while the hot backup service is
                // inactive.
                if ( !iServerHotBackupService.getInstance().isActive() ) {
                    LoginTelemetryTracker.getInstance().getRecord().onLoginAttempt( LauncherLoginThread.this.loginContext.getRetryCount() );
                }
                // Any exception thrown here or earlier in the attempt lands in the catch block
                // below and leads to a retry.
                launcherLogin.connect( socketDelay );

                if ( firstAttempt ) {
                    Progress.onInitStart( Messages.getString( "Authenicating" ), false ); //$NON-NLS-1$
                } else {
                    final String msg = authenticatingTag.format( String.valueOf( LauncherLoginThread.this.loginContext.getRetryCount() ) );
                    Progress.onInitStart( msg, false );
                }
                // The login timeout is narrowed to int before being shown as whole seconds.
                showRetrySeconds( (int) launcherLogin.getLoginTimeout() );
                Progress.resetSplashScreen( new ResetSplashTask( this ) );

                // Reaching this point means connect returned normally, which ends the retry loop.
                return;
            } catch ( final Exception ex ) {
                launcherLogin.setLastError( ex.toString() );
                TelemetryRecordSource da = LoginHelper.getTelemetry();
                if ( da != null ) {
                    da.getRecord().onConnectError( this.abortRequested, ex.toString() );
                }
                // Only cookbook configurations have a mode; filterBrowserUrls guards the cast.
                final String configDetail = filterBrowserUrls() ? //
                        " mode=" + ((CookbookModeSource) this.callback.getConfig()).getMode() //$NON-NLS-1$
                        : ""; //$NON-NLS-1$
                LOGGER.error( "Error: creating socket failed: {}{} \n{}", launcherLogin.getServerAddress(), configDetail, ex ); //$NON-NLS-1$
                // An abort during the attempt cancels the login with the exception text and skips
                // any retry.
                if ( this.abortRequested ) {
                    this.callback.cancelLogin( launcherLogin.getConnectionId(), ex.toString() );
                    return;
                }
                int socketRetryDelaySecs;
                boolean showAdvanced = this.loginContext.getBackupStrategy().on();
                if ( showAdvanced ) {
                    // The |= keeps the flag set for later attempts even if a later reachability
                    // check succeeds.
                    networkUnreachable |= NetworkUtils.isUnreachable( launcherLogin.getServerAddress() );
                    // With backup on, unreachability is reported when the address is found
                    // unreachable or after more than six attempts.
                    if ( networkUnreachable || LauncherLoginThread.this.loginContext.getRetryCount() > 6 ) {
                        this.callback.onNetworkConnectionDeemUnreachable();
                    }
                    socketRetryDelaySecs = launcherLogin.getRetryDelay();
                } else {
                    // Without backup, the connection is deactivated and reset before retrying, and
                    // unreachability is reported once the retry count exceeds MAX_LOGIN_ATTEMPTS,
                    // that is from the fourth attempt.
                    this.callback.setActive( false );
                    this.callback.reset();
                    socketRetryDelaySecs = this.callback.getReconnectDelay();
                    if ( this.loginContext.getRetryCount() > MAX_LOGIN_ATTEMPTS ) {
                        this.callback.onNetworkConnectionDeemUnreachable();
                    }
                }
                final String msg = connectionErrorTag.format( String.valueOf( LauncherLoginThread.this.loginContext.getRetryCount() ) );
                refreshSplash();
                Progress.enableBottomLabel( msg, "wait", "reconnect" ); //$NON-NLS-1$ //$NON-NLS-2$
                showRetrySeconds( socketRetryDelaySecs );
                addToGARBoring( ex );
                // The delay is treated as milliseconds here and polled every 250 ms; 600 ms gives
                // sleeps of 250, 250 and 100 ms.
                for ( int countDown = socketRetryDelaySecs; countDown > 0; countDown -= POLL_INTERVAL_MS ) {
                    // A false result from sleepCurrent ends the whole login method at once,
                    // skipping flush and the attempt update.
                    if ( !NamedThread.sleepCurrent( Math.min( countDown, POLL_INTERVAL_MS ) ) ) {
                        return;
                    }
                    if ( this.abortRequested ) {
                        this.callback.cancelLogin( this.callback.getConnectionId(), ex.toString() );
                        continueLogin = false;
                        // An abort also stops the connectivity timer so that no periodic check
                        // outlives the login.
                        Timer timer = this.connectivityTimer;
                        if ( timer != null ) {
                            timer.cancel();
                            this.connectivityTimer = null;
                        }
                        // After the break, flush and the attempt display still run; the loop then
                        // returns because continueLogin is false.
                        break;
                    }
                }
                this.loginContext.flush();
                Progress.setLoginAttempt( this.loginContext.getRetryCount() );
            }
        }
    }

    /**
     * Starts a periodic connectivity check when a cookbook connection failed because the host is unknown or the
     * connection timed out.
     */
    private void addToGARBoring( Exception ex ) {
        // Only cookbook configurations in DEFAULT mode start the connectivity check.
        if ( this.callback.getConfig() instanceof CookbookModeSource
                && ((CookbookModeSource) this.callback.getConfig()).getMode() == CookbookMode.DEFAULT ) {
            String type = null;
            // Lowercased so the substring checks below match regardless of case.
            String actualError = StringUtils.nullToEmpty( ex.getMessage() ).toLowerCase();
            if ( ex instanceof UnknownHostException
                    || ex instanceof SocketTimeoutException
                    || actualError.contains( "unknown host" ) //$NON-NLS-1$
                    || actualError.contains( "connection timed out" ) //$NON-NLS-1$
                    ) {
                type = "misc"; //$NON-NLS-1$
            }
            if ( type != null ) {
                Timer doNotNoisyUnlessItHasTo = null;
                // Creation happens under the lock so that two failures cannot each start a timer;
                // if one already exists nothing is scheduled.
                synchronized( this ) {
                    if ( connectivityTimer != null ) {
                        doNotNoisyUnlessItHasTo = null;
                    } else {
                        doNotNoisyUnlessItHasTo = new Timer( NamedThread.decorateName( "CheckMiscConnectivity" ) ); //$NON-NLS-1$
                        connectivityTimer = doNotNoisyUnlessItHasTo;
                    }
                }
                if ( doNotNoisyUnlessItHasTo != null ) {
                    // The first check runs after 500 ms and then repeats every 300 000 ms, that is
                    // every five minutes, until the timer is cancelled.
                    doNotNoisyUnlessItHasTo.schedule( new ConnectTimerTask( this ), 500L, 300L * 1000L );
                }
            }
        }
    }

    /**
     * Shows the given delay in milliseconds as whole seconds in the splash window.
     */
    private void showRetrySeconds( int delay ) {
        // Rounds up so any remainder counts as a full second: 2500 ms shows 3, 1000 shows 1, 0
        // shows 0.
        int remaining = (int) Math.ceil( delay / (double) MILLIS_PER_SECOND );
        Progress.enableRetrySeconds( remaining );
    }

    /**
     * Creates the time metrics display on the first call and only reprints it on later calls, then
     * updates the attempt number.
     */
    private void refreshSplash() {
        if ( Progress.getLoginTimeMetrics() == null ) {
            final Auditable timeMetrics = createLoginTimeMetrics();
            Progress.enableTimeMetrics( loginContext.getLogin(), timeMetrics );
        } else {
            Progress.printTimeMetrics();
        }
        Progress.setLoginAttempt( loginContext.getRetryCount() );
    }

    /**
     * Returns the login time metrics, filled with the server and account details of the connection.
     **/
    private Auditable createLoginTimeMetrics() {
        // A null metrics object is returned unchanged, with no server or account set.
        final Auditable result = this.loginContext.getTimeMetrics();
        if ( result != null ) {
            result.setServer( this.callback.getServerAddress().getHost() );
            result.setAccount( this.callback.getCredentials().getLoginAccountName(),
                               this.callback.getAuthenticationType().name() );
        }
        return result;
    }

    /**
     * Background counterpart of runLoginWithUI with no splash updates and no abort flag; it loops
     * until connect succeeds or a sleep is interrupted.
     */
    private void runLoginWithBrowser() {
        while ( true ) {
            try {
                // The initial delay applies on every attempt in background mode, otherwise only on
                // the first attempt when a positive delay is configured.
                if ( this.backgroundLogin || ( loginContext.getRetryCount() == 1 && this.loginRetryDelay > 0 ) ) {
                    Thread.sleep( this.loginRetryDelay );
                }
                if ( loginContext.getRetryCount() > 1 ) {
                    LOGGER.info( "Login in progress(in background) (attempt #{})", loginContext.getRetryCount() ); //$NON-NLS-1$
                }
                boolean showAdvanced = this.loginContext.getBackupStrategy().on();
                int socketRetryDelaySecs = showAdvanced ? this.callback.getBackupConfig().getSocketDelay() : 0;
                this.callback.connect( socketRetryDelaySecs );
                return;
            } catch ( InterruptedException ex ) {
                // Restores the interrupt status before returning so callers up the stack can still
                // see it.
                Thread.currentThread().interrupt();
                LOGGER.info( "Login thread has been interrupted" ); //$NON-NLS-1$
                return;
            } catch ( Exception ex ) {
                Object configDetail = filterBrowserUrls() ? //
                        ((CookbookModeSource) this.callback.getConfig()).getMode() : "none"; //$NON-NLS-1$
                LOGGER.error( "Error: creating socket failed in mode={}", configDetail, ex ); //$NON-NLS-1$
                int socketRetryDelaySecs;
                // Delay selection matches the splash path, but there is no unreachability report
                // and no connectivity timer here.
                if ( loginContext.getBackupStrategy().on() ) {
                    socketRetryDelaySecs = this.callback.getRetryDelay();
                } else {
                    this.callback.setActive( false );
                    this.callback.reset();
                    socketRetryDelaySecs = this.callback.getReconnectDelay();
                }
                // As in the splash path, a false result from sleepCurrent stops retrying without
                // flushing.
                if ( !NamedThread.sleepCurrent( socketRetryDelaySecs ) ) {
                    return;
                }
                this.loginContext.flush();
                Progress.setLoginAttempt( loginContext.getRetryCount() );
            }
        }
    }

    /**
     * True when the configuration carries a cookbook mode; callers use it to guard their casts to
     * CookbookModeSource.
     */
    private boolean filterBrowserUrls() {
        return this.callback.getConfig() instanceof CookbookModeSource;
    }

}
