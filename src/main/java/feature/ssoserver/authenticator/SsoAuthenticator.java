/*
 * Runs single-step SSO logins for a client. Subclasses supply the app, user, endpoint, listener
 * and telemetry hooks, and execute checks offline state, user id, connection policy and the test
 * switch before it queues any work. Authentication runs on the single-thread authExecutor and
 * calls SsoAuthenticator2 up to twice. deliverResult then hands the Properties to the listener on
 * the cached notifyExecutor. The static context, null at class load, switches most methods between
 * two branches. initExecutors must run first, because while authExecutor is null, execute reports
 * SSO as not supported.
 */
package feature.ssoserver.authenticator;

import java.util.Optional;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import feature.ssoserver.SsoLinkListener;
import obtator.autoupdate.InstallerType;
import obtator.feature.telemetry.LoginTelemetryRecord;
import obtator.jauthentication.AuthenticationHandler;
import obtator.jauthentication.SessionToken;
import obtator.jauthentication.TokenType;
import obtator.jclient.login.LoginSession;
import obtator.jfix.SessionState;
import obtator.jsetting.JtsSettings;
import obtator.jsetting.LogonSettings;
import obtator.jutils.StringUtils;
import obtator.trader.common.tag.BundleTag;
import obtator.trader.common.url.UrlConfig;
import obtator.trader.common.url.UrlRegistry;

public abstract class SsoAuthenticator {
    private static final Logger LOG = LogManager.getLogger(SsoAuthenticator.class);

    /**
     * 10 s and 30 s in milliseconds. Each assignment to timeoutMs keeps it within these two
     * values.
     */
    private static final int DEFAULT_TIMEOUT_MS = (int) TimeUnit.SECONDS.toMillis(10L);
    private static final int EXTENDED_TIMEOUT_MS = (int) TimeUnit.SECONDS.toMillis(30L);

    private static final String AUTHENTICATOR_THREAD_NAME = "SSO authenticator";
    private static final String NOTIFIER_THREAD_NAME = "SSO results notifier";
    private static final String NO_CONTEXT_MESSAGE = "no internet context";
    private static final String NOT_SUPPORTED_MESSAGE = "SSO is not supported";

    public static final String SSO_PREFIX = "sso://";
    public static final AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Holds the TestSsoNotSupported setting after the first read that has a session name. All
     * instances share it.
     */
    private static volatile Boolean supportedCache;
    private ExecutorService authExecutor;
    private ExecutorService notifyExecutor;
    private int timeoutMs = DEFAULT_TIMEOUT_MS;
    private volatile boolean shuttingDown;

    /**
     * Requests still in flight. shutdownGracefully passes this count to shutdownWhenIdle to decide
     * whether notifyExecutor can close now.
     */
    final AtomicInteger pendingCount = new AtomicInteger();

    private final SsoAuthenticator2 resultParser = new SsoAuthenticator2(this);

    static {
        // Starts with no context, so methods take their null-context branch until setContext or
        // isUnsupported changes it.
        SsoAuthenticator.setContext(null);
    }

    public static boolean isSsoUrl(final String url) {
        return url.toLowerCase().startsWith("sso://");
    }

    protected abstract String getAppName();

    protected abstract String getClientId();

    protected abstract String getUserId();

    protected abstract boolean isEnabled();

    protected abstract String getSsoEndpoint();

    protected abstract boolean isDemoUser();

    protected abstract boolean isInternalUser();

    protected abstract SsoCallback getListener();

    protected abstract Optional<LoginTelemetryRecord> getTelemetry();

    protected abstract void reportTelemetry(
            final LoginTelemetryRecord record,
            final boolean success,
            final boolean singleStep,
            final String url);

    protected abstract String getStatusMessage(final boolean success);

    protected abstract boolean isActionAllowed(final LoginOptions options);

    protected boolean isWhiteLabelAccount() {
        return InstallerType.getInstance().isInstall4jWhiteLabeled();
    }

    /**
     * SSO URL of a white-label account, kept in the session property named by the key; null when
     * there is none.
     */
    protected String getWhiteLabelSsoUrl(final String key) {
        if (StringUtils.isEmpty(key) || !isWhiteLabelAccount()) {
            return null;
        }
        return getLoginSession().getProperty(key);
    }

    protected void initExecutors() {
        // With no context and SSO unsupported for the demo flag, both executors stay null.
        // executeRequest then reports SSO as not supported, and deliverResult drops results. With
        // a context set, only the notifier pool is created. The single-thread authenticator runs
        // requests one at a time, in submission order.
        final String context = getContext();
        if (context == null) {
            if (SsoAuthenticator.isUnsupported(this.isDemoUser())) {
                this.authExecutor = null;
                this.notifyExecutor = null;
                return;
            }
            this.authExecutor = Executors.newSingleThreadExecutor(NamedThreadFactory.create("SSO authenticator"));
        }
        this.notifyExecutor = Executors.newCachedThreadPool(NamedThreadFactory.create("SSO results notifier"));
    }

    private static LoginSession getLoginSession() {
        LoginSession session = LogonSettings.getSettings();
        return session;
    }

    private static boolean isSuccessful(final Properties response) {
        final String context = getContext();
        // With no context, an empty response or one holding ERROR is a failure: {URL=x} succeeds,
        // while {} and {ERROR=x} fail. With a context set, only an empty response counts as
        // success.
        boolean isOutModeEnabled = response.isEmpty();
        if (context != null) {
            return isOutModeEnabled;
        }
        if (isOutModeEnabled) {
            return false;
        }
        return !response.containsKey("ERROR");
    }

    public static boolean isUnsupported(final boolean inConsentAction) {
        final String context = getContext();
        final String internalUrl = getLoginSession().getProperty("SsoInternalUrl");
        boolean internalAccess = UrlRegistry.getInstance().getRegion().isInternal();
        // Dev mode counts as internal access only when no context is set.
        if (context == null) {
            internalAccess = internalAccess || StringUtils.isDevMode();
        }
        final boolean internalUrlSet = context == null
                ? internalAccess && StringUtils.isNotEmpty(internalUrl)
                : internalAccess;
        final boolean testSwitchOn = isTestSwitchOn();

        boolean ssoDisabled = testSwitchOn;
        // With no context, SSO is unsupported in three cases: the test switch is on, the region is
        // internal (or dev mode) with SsoInternalUrl set, or inConsentAction is true. With a
        // context set, only the test switch decides.
        if (context == null) {
            if (testSwitchOn) {
                LOG.info("SSO is not supported (test switch [Debug] {}=true in jts.ini)", "TestSsoNotSupported");
                return true;
            }
            if (internalUrlSet || inConsentAction) {
                LOG.info("SSO is not supported {}", internalAccess ? "internally" : "for demo users");
                return true;
            }
            ssoDisabled = false;
        }

        // If StringUtils has no instance, a non-null context is set, which moves every later call
        // onto the context branches.
        if (StringUtils.getInstance() == null) {
            SsoAuthenticator.setContext("VSvjnb");
        }
        return ssoDisabled;
    }

    private static boolean isTestSwitchOn() {
        final String context = getContext();
        Boolean cached = supportedCache;
        // When SessionState has no name, this returns false without caching, so the setting is
        // read again on a later call.
        if (context == null && cached == null) {
            if (SessionState.getName() == null) {
                return false;
            }
            cached = JtsSettings.getBoolean("TestSsoNotSupported");
            supportedCache = cached;
        }
        return cached;
    }

    private SessionRequest buildRequest(
            final String appVersion, final SessionToken rawSessionToken, final LoginOptions options) {
        final String context = getContext();
        SessionToken sessionToken = rawSessionToken;
        // A known SSO action converts the token to its soft form. With no context this happens
        // only for a TST token type, and with a context set it happens for every known action.
        boolean isStOption = options.isKnownSsoAction();
        if (context == null && isStOption) {
            isStOption = TokenType.isTst(rawSessionToken.getType());
        }
        if (isStOption) {
            LOG.info("converting token type for known SSO Action");
            sessionToken = rawSessionToken.toSoft();
        }
        // The request captures the current timeoutMs, so increaseTimeout affects only requests
        // built after it runs.
        return new SessionRequest(
                getAppName(),
                getClientId(),
                sessionToken,
                getUserId(),
                getSsoEndpoint(),
                true,
                appVersion,
                this.timeoutMs,
                options);
    }

    void increaseTimeout() {
        final String context = getContext();
        // Adds 10 s, capped at 30 s: 10000 → 20000 → 30000 → 30000. With no context, an unchanged
        // value returns early without logging. With a context set, only the log line runs.
        int newTimeout = Math.max(Math.min(this.timeoutMs + DEFAULT_TIMEOUT_MS, EXTENDED_TIMEOUT_MS), DEFAULT_TIMEOUT_MS);
        if (context == null) {
            if (newTimeout <= this.timeoutMs) {
                return;
            }
            this.timeoutMs = newTimeout;
        }
        LOG.info("SSO increase timeout to {}", Integer.valueOf(newTimeout));
    }

    void resetTimeout() {
        // Returning early at the default avoids a redundant log line.
        if (getContext() == null) {
            if (this.timeoutMs == DEFAULT_TIMEOUT_MS) {
                return;
            }
        }
        this.timeoutMs = DEFAULT_TIMEOUT_MS;
        LOG.info("SSO reset timeout");
    }

    protected final void deliverResult(
            final boolean merge,
            final SsoLinkListener listener,
            final Properties properties) {
        // Without a notifier pool, the result is dropped and the listener is not called.
        if (getContext() == null) {
            if (this.notifyExecutor == null) {
                return;
            }
        }
        // With no context, an ERROR goes to onOpenFailed. Otherwise the URL is removed from the
        // properties and passed to browseResolvedUrl together with the remaining properties, or
        // with null in their place when merge is set. All other paths end in onOpenFailed with the
        // missing-url message.
        this.notifyExecutor.execute(() -> {
            final String context = getContext();
            var errorMessage = properties.getProperty("ERROR");

            if (context == null) {
                if (errorMessage != null) {
                    listener.onOpenFailed(errorMessage);
                    return;
                }
                errorMessage = properties.getProperty("URL");
            }

            final String url = errorMessage;

            if (context == null) {
                if (url != null) {
                    properties.remove("URL");
                    LOG.info("Returned real url from web server {}", url);
                    listener.browseResolvedUrl(merge ? null : properties, url);
                    return;
                }
                LOG.info("Unknown error; Missing url");
            }

            listener.onOpenFailed("Unknown error; Missing url");
        });
    }

    public boolean notifyStatus(final String status) {
        // Returns whether SsoLogger is enabled. With no context, an enabled logger also records
        // the status through logOut.
        final String context = getContext();
        final boolean supportedFlag = SsoLogger.isEnabled();
        if (context != null) {
            return supportedFlag;
        }
        if (supportedFlag) {
            SsoLogger.logOut(status);
            return true;
        }
        return false;
    }

    protected final void execute(
            final LoginOptions options,
            final String appVersion,
            final SsoLinkListener listener) {
        // Results reach the caller's listener through SsoResultCallback, which is built with this
        // authenticator.
        final var callback = new SsoResultCallback(this, listener);
        executeRequest(options, appVersion, callback);
    }

    private void executeRequest(
            final LoginOptions options,
            final String appVersion,
            final SsoLinkListener listener) {
        final String context = getContext();

        // When offline with no context and no listener, only the subclass callback gets
        // onUnavailable. Otherwise the listener gets the no-internet failure, and with a context
        // set the callback is told as well.
        if (getLoginSession().isOffline()) {
            if (context == null && listener == null) {
                getListener().onUnavailable();
                return;
            }
            listener.onOpenFailed("no internet context");
            if (context == null) {
                return;
            }
            getListener().onUnavailable();
            return;
        }

        // With no context, a non-empty user id plus isEnabled ends here with onStarted and no
        // request sent. With a context set, a non-empty user id alone does.
        boolean supportedFlag = StringUtils.isNotEmpty(getUserId());
        if (context == null && supportedFlag) {
            supportedFlag = isEnabled();
        }
        if (supportedFlag) {
            getListener().onStarted();
            return;
        }

        // The connection policy may block the SSO URL. Its violation's display name becomes the
        // failure text.
        final BundleTag cookbookViolation = getLoginSession().getConnectionPolicy().checkCanConnectURL(UrlConfig.SSO.getUrl());
        if (cookbookViolation != null) {
            LOG.error("sso action is blocked in cookbook mode: {}", options);
            if (context == null && listener == null) {
                return;
            }
            listener.onOpenFailed(cookbookViolation.getDisplayName());
            return;
        }

        if (authExecutor != null) {
            // With no context, the test switch being on fails the request, and isActionAllowed
            // must approve the options. With a context set, no path queues work.
            boolean allowed = isTestSwitchOn();
            if (context == null) {
                if (allowed) {
                    listener.onOpenFailed("SSO is not supported");
                    return;
                }
                allowed = isActionAllowed(options);
            }
            if (!allowed) {
                return;
            }

            final SessionToken sessionToken = AuthenticationHandler.getSessionToken();

            // Only a token that has a value is sent. Building the request, both attempts and
            // delivery all run on authExecutor, so execute returns at once.
            if (context == null) {
                if (sessionToken != null
                        && sessionToken.getValue() != null) {
                    LOG.info("Session token passed to getSsoResult OLD");

                    this.authExecutor.execute(() -> {
                        final SessionRequest request = buildRequest(appVersion, sessionToken, options);
                        final Properties preMergeMessages = this.authenticate(request);
                        this.deliverResult(options.isMerge(), listener, preMergeMessages);
                    });
                    return;
                }

                listener.onOpenFailed("Session token passed to getSsoResult is null");
            }
            return;
        }

        listener.onOpenFailed("SSO is not supported");
    }

    private Properties authenticate(final SessionRequest request) {
        // The URL is resolved once before the first attempt and reused in both telemetry reports.
        final String url = this.resultParser.resolveSsoUrl(request.getOptions());
        final Optional<LoginTelemetryRecord> loginTelemtryOpt = this.getTelemetry();
        Properties response = this.resultParser.authenticate(request);
        final boolean success = isSuccessful(response);

        loginTelemtryOpt
                .ifPresent(record -> this.reportTelemetry(record, success, true, url));

        // A failed first attempt is logged and repeated once with withoutRetry, and that attempt
        // is reported with singleStep false. Only the second response is returned then.
        if (!success) {
            String responseStr = "SingleStepAuth failed: " + response;
            LOG.error(responseStr);
            SsoLogger.logIn(responseStr);
            final Optional<LoginTelemetryRecord> loginTelemtryOptRetry = this.getTelemetry();
            response = this.resultParser.authenticate(request.withoutRetry());
            final boolean retrySuccess = isSuccessful(response);
            loginTelemtryOptRetry
                    .ifPresent(record -> this.reportTelemetry(record, retrySuccess, false, url));
        }
        return response;
    }

    public void shutdown() {
        // With no context, both executors are shut down when present. With a context set, only
        // authExecutor is. ExecutorService.shutdown lets queued tasks finish and does not wait for
        // them.
        ExecutorService executor = this.authExecutor;
        if (getContext() == null) {
            if (this.authExecutor != null) {
                this.authExecutor.shutdown();
            }
            executor = this.notifyExecutor;
            if (executor == null) {
                return;
            }
        }
        executor.shutdown();
    }

    public void shutdownGracefully() {
        final String context = getContext();
        // shuttingDown is set before pending is checked, so shutdownWhenIdle can close
        // notifyExecutor now if nothing is pending.
        this.shuttingDown = true;
        LOG.info("Initiating lenient shutdown for pending...");
        if (context == null) {
            if (this.authExecutor != null) {
                this.authExecutor.shutdown();
            }
        }
        this.shutdownWhenIdle(this.pendingCount.get());
    }

    void shutdownWhenIdle(final int pending) {
        final String context = getContext();
        // With no context, the notifier closes only when the count is zero after
        // shutdownGracefully: pending 2 returns, pending 0 shuts down. With a context set the test
        // is reversed, and a non-zero count shuts it down.
        final boolean shutdown = context == null ? pending == 0 && this.shuttingDown : pending != 0;
        if (!shutdown) {
            return;
        }
        if (context == null) {
            if (this.notifyExecutor == null) {
                return;
            }
            LOG.info("Shutting down SSO authenticator on pending SSO processed...");
        }
        this.notifyExecutor.shutdown();
    }

    /**
     * The field is static and unsynchronized, so every instance and SsoChallengeHasher read this
     * same value.
     */
    public static void setContext(String context) {
        SsoAuthenticator.context = context;
    }

    public static String getContext() {
        return SsoAuthenticator.context;
    }

    private static String context;
}
