package feature.ssoserver;

import feature.ssoserver.authenticator.LoginOptions;
import feature.ssoserver.authenticator.SsoAuthenticator;
import feature.ssoserver.authenticator.SsoCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import jutils.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.autoupdate.InstallerType;
import obtator.feature.telemetry.LoginTelemetryRecord;
import obtator.jconnection.ApiConnection;
import obtator.jutils.StringUtils;
import obtator.trader.common.url.UrlConfig;

public class PreLogonSsoAuthenticator extends SsoAuthenticator {

    private static final Logger log = LogManager.getLogger(PreLogonSsoAuthenticator.class);

    private static final Pattern URL_PATTERN = Pattern.compile("(sso://)(.[^?]*)(\\?(.*))?");
    private static final int SSO_PATH_GROUP = 2;
    private static final int QUERY_GROUP = 4;

    /**
     * These keys are read into LoginOptions fields, and extractParameters removes them so that
     * only the remaining pairs are passed as extra parameters.
     */
    public static final List<String> RESERVED_KEYS = List.of("action", "webaccess", "service", "hostedWebapp", "serviceID");
    private static final String KEY_ACTION = "action";
    private static final String KEY_WEBACCESS = "webaccess";
    private static final String KEY_SERVICE = "service";
    private static final String KEY_HOSTED_WEBAPP = "hostedWebapp";
    private static final String KEY_SERVICE_ID = "serviceID";

    private static final String MSG_NO_CONTEXT = "no pre-logon authenticator context";
    private static final String MSG_INVALID_URL = "passed invalid ssoUrl that can't be matched";
    private static final String MSG_UNEXPECTED_ERROR = "unexpected error: %s";

    /**
     * getAndSet returns each replaced instance to exactly one caller, so concurrent connects and
     * disconnects shut each old instance down only once.
     */
    private static final AtomicReference<PreLogonSsoAuthenticator> INSTANCE = new AtomicReference<>();

    private final ApiConnection connection;

    private static String[] guard;

    static {
        setGuard((String[]) null);
    }

    public static void onConnect(ApiConnection connection) {
        log.info("Creating new Pre-Logon SSO authenticator on connect...");
        replaceInstance(new PreLogonSsoAuthenticator(connection), "connect");
    }

    public static void onLogonOrDisconnect() {
        replaceInstance(null, "logon/disconnect");
    }

    /**
     * When guard is null, a missing previous instance ends the call. Otherwise the replacement is
     * logged with its reason before the old instance is shut down.
     */
    private static void replaceInstance(PreLogonSsoAuthenticator newInstance, final String reason) {
        final String[] guard = PreLogonSsoAuthenticator.getGuard();
        var authenticator = INSTANCE.getAndSet(newInstance);
        if (guard == null) {
            if (authenticator == null) {
                return;
            }
            log.info("Destroying existing Pre-Logon SSO authenticator on {}...", reason);
        }
        authenticator.shutdownGracefully();
    }

    private PreLogonSsoAuthenticator(ApiConnection connection) {
        this.connection = connection;

        // Each instance starts its executors on construction, and replaceInstance later calls
        // shutdownGracefully on the instance it displaces.
        initExecutors();
    }

    @Override
    protected String getAppName() {

        return connection.getLogonContext().getSettings().getAppName();
    }

    @Override
    protected String getClientId() {
        return connection.getLogonContext().getSettings().getClientId();
    }

    @Override
    protected String getUserId() {
        return null;
    }

    @Override
    protected boolean isEnabled() {
        return false;
    }

    @Override
    protected String getSsoEndpoint() {
        return StringUtils.asString(connection.getServerInfo().getSsoHost());
    }

    @Override
    protected boolean isDemoUser() {
        // Demo status comes from whether the installer is white-labeled, not from the connection.
        return InstallerType.getInstance().isInstall4jWhiteLabeled();
    }

    @Override
    protected boolean isInternalUser() {
        return connection.getLogonContext().getSettings().isInternalUser();
    }

    @Override
    protected String getStatusMessage(boolean isInternal) {
        return null;
    }

    @Override
    protected boolean isActionAllowed(LoginOptions loginOptions) {
        return true;
    }

    @Override
    protected Optional<LoginTelemetryRecord> getTelemetry() {
        return Optional.empty();
    }

    @Override
    protected void reportTelemetry(LoginTelemetryRecord loginTelemetryRecord, boolean b, boolean b1, String s) {
        // nothing to do here.
    }

    @Override
    protected SsoCallback getListener() {
        // A new reporter is created on each call, and it shows info dialogs when SSO is
        // unavailable or fails.
        return new SsoErrorReporter();
    }

    private static Optional<PreLogonSsoAuthenticator> currentInstance() {
        return Optional.ofNullable(INSTANCE.get());
    }

    public static void handleSsoUrl(String ssoUrl, SsoLinkListener callback) {
        // Before connect, or after logon or disconnect, there is no instance, so the callback gets
        // MSG_NO_CONTEXT right away.
        currentInstance().ifPresentOrElse(
            ssoAuth -> ssoAuth.processSsoUrl(ssoUrl, callback),
            () -> {
                callback.onOpenFailed(MSG_NO_CONTEXT);
            });
    }

    private void processSsoUrl(String ssoUrl, SsoLinkListener callback) {
        final String[] guard = getGuard();
        try {
            var matcher = URL_PATTERN.matcher(ssoUrl);
            if (guard != null || matcher.matches()) {
                var queryParams = parseQueryString(ssoUrl, matcher.group(SSO_PATH_GROUP));
                // parseBoolean gives false for a missing hostedWebapp or for any value other than
                // "true" in any letter case.
                LoginOptions lo = new LoginOptions(Boolean.parseBoolean(queryParams.get(KEY_HOSTED_WEBAPP)),
                    queryParams.get(KEY_SERVICE),
                    queryParams.get(KEY_ACTION),
                    // urls have default webaccess=true if not present
                    Boolean.parseBoolean(queryParams.getOrDefault(KEY_WEBACCESS, Boolean.toString(true))),
                    true, // always true for pre-logon
                    extractParameters(ssoUrl),
                    UrlConfig.SSO_SERVER::getUrl);

                execute(lo, null, callback);
            } else {
                log.warn(MSG_INVALID_URL + ": {}", ssoUrl);
                callback.onOpenFailed(MSG_INVALID_URL);
            }
        } catch (Exception e) {
            // Every exception ends up here, including the IllegalArgumentException that
            // Map.ofEntries throws for a key repeated within one part. It is reported as
            // MSG_UNEXPECTED_ERROR with the exception's text.
            callback.onOpenFailed(MSG_UNEXPECTED_ERROR.formatted(e));
        }
    }

    private static Map<String, String> extractParameters(final String ssoUrl) {
        final String[] guard = getGuard();
        Map<String, String> params;
        var matcher = URL_PATTERN.matcher(ssoUrl);
        if (guard == null) {
            if (!matcher.matches()) {
                return Map.of();
            }
        }
        // The pairs are copied into a HashMap because Map.ofEntries returns an unmodifiable map,
        // which putAll and remove could not change.
        params = new HashMap<>(parseQueryString(ssoUrl, matcher.group(SSO_PATH_GROUP)));
        var params2 = matcher.group(QUERY_GROUP);
        if (guard == null) {
            if (params2 != null) {
                params.putAll(parseQueryString(ssoUrl, params2));
            }
            // remove all reserved parameter keys, the rest is attributes/params
            RESERVED_KEYS.forEach(params::remove);
        }
        return params;
    }

    private static Map<String, String> parseQueryString(final String ssoUrl, final String query) {
        // Splits on '&', drops empty segments such as the one in "a=1&&b=2", and splits each
        // remaining segment on '='. When guard is null, a segment for which split2 does not give
        // two parts is logged and skipped. The result is unmodifiable.
        return Map.ofEntries(TextUtils.splitStream(query, "&")
            .filter(Predicate.not(CharSequence::isEmpty))
            .<Map.Entry<String, String>>mapMulti((p, entries) -> {
                final String[] guard = getGuard();
                CharSequence[] v = TextUtils.split2(p, "=");
                if (guard == null) {
                    if (v.length != 2) {
                        log.warn("encountered problem parsing SSO URL {}", ssoUrl);
                        return;
                    }
                    entries.accept(Map.entry(v[0].toString(), v[1].toString()));
                }
                if (guard == null) {
                    return;
                }
                log.warn("encountered problem parsing SSO URL {}", ssoUrl);
            })
            .toArray(Map.Entry[]::new));
    }

    public static void setGuard(String[] val) {
        guard = val;
    }

    public static String[] getGuard() {
        return guard;
    }
}
