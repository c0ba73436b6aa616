/*
 * Records the timeline of one client login or SSO attempt: each callback stamps
 * System.currentTimeMillis() into its own field and writes an info log line, and the getters
 * expose the collected values. Records are built only inside the package, by
 * LoginTelemetryTracker, which calls startLogin or startSso first; the other callbacks follow in
 * whatever order the connection flow fires them. onMainWinReady, a failed
 * onAuthenticationCompleted and onConnectError all end in onFinish, which stamps the finish time.
 * A static loggingEnabled flag, set true when the class loads and shared by all records and the
 * tracker, changes how authentication results and errors are recorded. The nested enums pair each
 * constant with a short JSON string.
 */
package obtator.feature.telemetry;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jconnection.ConnectionParams;
import obtator.jutils.StringUtils;

public class LoginTelemetryRecord {
    private static final Logger LOG = LogManager.getLogger(LoginTelemetryRecord.class);
    /**
     * Value handed to setLoggingEnabled by the static initializer, so loggingEnabled starts out
     * true.
     */
    private static final boolean ENABLED = true;

    /**
     * Fixed at construction; the tracker passes LOGIN or SSO.
     */
    private final LoginTelemetryRecord.Type type;


    private String accountName;
    private String endPoint;
    private int port;

    /**
     * Boxed so it stays null until onNsMessage runs, which tells "not reported" apart from false.
     */
    private Boolean brandNewUser;
    /**
     * Null until onRestoreWorkspace supplies a value.
     */
    private Boolean prodAccount;
    /**
     * Zero until onLoginAttempt runs; each later call overwrites it, so only the latest attempt
     * number is kept.
     */
    private int loginAttempt;
    private boolean authenticated;
    /**
     * Null on a successful run; otherwise "wrong_pwd", "wrong_second_factor", "canceled" or the
     * text passed to onConnectError.
     */
    private String reason;


    /**
     * Epoch milliseconds. loginStartTime, sessionStartTime and ssoStart are given by the caller;
     * every other timestamp is read from the clock inside its callback. A value of zero means that
     * step's callback never ran.
     */
    private long loginStartTime;
    private long sessionStartTime;
    private long socketOpenStart;
    private long socketOpenEnd;
    private long loginMessageReq;
    private long conmanRedirect;
    private long xyzAuthQuery;
    private long xyzAuthServerProof;
    private long authEnd;
    private long tokenAuthStart;
    private long secondFactorStart;
    private long nsFixStart;
    private long fixLogin;
    private long requestDestTreeStart;
    private long requestDestTreeEnd;
    private long restoreWorkspace;
    private long mainWinReady;
    private long finish;



    /**
     * Written only by startSso and endSso, so they stay zero on LOGIN records.
     */
    private long ssoStart;
    private long ssoAuthStart;
    private long ssoEnd;

    /**
     * Set only by endSso; stays null for plain login records.
     */
    private LoginTelemetryRecord.RequestValue result;
    /**
     * Static, so one flag governs every record and the tracker's lazy record creation.
     */
    private static boolean loggingEnabled;


    public LoginTelemetryRecord.Type getType() {
        return type;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public int getPort() {
        return port;
    }

    public Boolean getBrandNewUser() {
        return brandNewUser;
    }

    public Boolean getProdAccount() {
        return prodAccount;
    }

    public int getLoginAttempt() {
        return loginAttempt;
    }

    public boolean getAuthenticated() {
        return authenticated;
    }

    public String getReason() {
        return reason;
    }


    public long getLoginStartTime() {
        return loginStartTime;
    }

    public long getSessionStartTime() {
        return sessionStartTime;
    }

    public long getSocketOpenStart() {
        return socketOpenStart;
    }

    public long getSocketOpenEnd() {
        return socketOpenEnd;
    }

    public long getLoginMessageReq() {
        return loginMessageReq;
    }

    public long getConmanRedirect() {
        return conmanRedirect;
    }

    public long getXyzAuthQuery() {
        return xyzAuthQuery;
    }

    public long getXyzAuthServerProof() {
        return xyzAuthServerProof;
    }

    public long getTokenAuthStart() {
        return tokenAuthStart;
    }

    public long getSecondFactorStart() {
        return secondFactorStart;
    }

    public long getAuthEnd() {
        return authEnd;
    }

    public long getNsFixStart() {
        return nsFixStart;
    }

    public long getFixLogin() {
        return fixLogin;
    }

    public long getRequestDestTreeStart() {
        return requestDestTreeStart;
    }

    public long getRequestDestTreeEnd() {
        return requestDestTreeEnd;
    }

    public long getRestoreWorkspace() {
        return restoreWorkspace;
    }

    public long getMainWinReady() {
        return mainWinReady;
    }

    public long getFinish() {
        return finish;
    }

    public long getSsoStart() {
        return ssoStart;
    }

    public long getSsoAuthStart() {
        return ssoAuthStart;
    }

    public long getSsoEnd() {
        return ssoEnd;
    }

    public LoginTelemetryRecord.RequestValue getResult() {
        return result;
    }

    /**
     * Lets callers set the outcome directly, without the branching in onAuthenticationCompleted.
     */
    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }

    /**
     * Lets callers stamp authEnd themselves, for example after a successful authentication, where
     * onAuthenticationCompleted returns without stamping it.
     */
    public void setAuthEnd(long authEnd) {
        this.authEnd = authEnd;
    }

    /**
     * Package-private so records are obtained from LoginTelemetryTracker.
     */
    LoginTelemetryRecord(LoginTelemetryRecord.Type type) {
        this.type = type;
    }

    /**
     * Фиксирует начало процесса входа в систему.
     *
     * @param account          имя учетной записи.
     * @param startTime        дергаем у {@link LoginTelemetryTracker#getInstance()}.{@link LoginTelemetryTracker#startTime}.
     * @param sessionStartTime дергаем у {@link LoginTelemetryTracker#getInstance()}.{@link LoginTelemetryTracker#creationTime}.
     */
    public void startLogin(String account, long startTime, long sessionStartTime) {
        accountName = account;
        this.sessionStartTime = sessionStartTime;
        // The times are taken as given rather than read from the clock, so login duration is
        // measured from when the tracker's start time was captured.
        loginStartTime = startTime;
        LOG.info("### startLogin startTime=" + loginStartTime);
    }


    void startSso(String account, long startTime, long sessionStartTime) {
        accountName = account;
        this.sessionStartTime = sessionStartTime;
        ssoStart = startTime;
        // ssoStart comes from the caller while ssoAuthStart reads the clock here; the tracker
        // passes a clock value read just before this call, so the two differ by at most a few
        // milliseconds.
        ssoAuthStart = System.currentTimeMillis();
        LOG.info("### startSso authStart=" + ssoAuthStart);
    }

    public void endSso(boolean singleStep, String endPoint) {
        // Overwrites any endpoint recorded earlier; onSocketOpenStart will overwrite it again if
        // it runs later.
        this.endPoint = endPoint;
        ssoEnd = System.currentTimeMillis();
        // true gives SINGLE_STEP, false gives TWO_STEP_FALLBACK.
        result = singleStep ? LoginTelemetryRecord.RequestValue.SINGLE_STEP
                : LoginTelemetryRecord.RequestValue.TWO_STEP_FALLBACK;
        LOG.info("### onEndSso singleStep=" + singleStep + "; endPoint=" + endPoint + "; authEnd=" + ssoEnd);
    }

    /**
     * Фиксирует начало процесса открытия сокета соединения с сервером.
     *
     * @param connectionParams параметры сервера.
     */
    public void onSocketOpenStart(ConnectionParams connectionParams) {
        boolean loggingDisabled = LoginTelemetryRecord.isLoggingDisabled();
        socketOpenStart = System.currentTimeMillis();
        // connectionParams must not be null; host and port replace any earlier endpoint and port.
        endPoint = connectionParams.getHost();
        port = connectionParams.getPort();

        LOG.info("### onSocketOpenStart socketOpenStart=" + socketOpenStart + "; endPoint=" + endPoint + "; port=" + port);
        if (StringUtils.getGuard() == null) {
            LoginTelemetryRecord.setLoggingEnabled(!loggingDisabled);
        }
    }

    /**
     * Фиксирует конец процесса открытия сокета соединения с сервером.
     */
    public void onSocketOpenEnd() {
        socketOpenEnd = System.currentTimeMillis();
        LOG.info("### onSocketOpenEnd socketOpenEnd=" + socketOpenEnd);
    }

    /**
     * Логирует сигнал от сервера о входе пользователя.
     *
     * @param isBrandNewUser новый ли это пользователь?
     */
    public void onNsMessage(boolean isBrandNewUser) {
        loginMessageReq = System.currentTimeMillis();
        brandNewUser = isBrandNewUser;
        LOG.info("### onNsMsg loginMessageReq=" + loginMessageReq + "; brandNewUser=" + brandNewUser);
    }

    /**
     * Логирует сигнал от сервера о перенаправлении пользователя.
     */
    public void onConmanRedirect() {
        conmanRedirect = System.currentTimeMillis();
        LOG.info("### onConmanRedirect");
    }

    /**
     * Логирует начало процесса аутентификации пользователя.
     */
    public void onStartAuthentication() {
        // Only logs; no field holds this step, so it does not appear in the getters.
        LOG.info("### onStartAuthentication");
    }

    /**
     * Логирует старт XYZ.
     */
    public void onXyzAuthQuery() {
        LOG.info("### onXyzAuthQuery");
        xyzAuthQuery = System.currentTimeMillis();
    }

    /**
     * Логирует сигнал получения от сервера параметров XYZ.
     */
    public void onXyzAuthParams() {
        // Only logs; no timestamp is kept for the parameters step.
        LOG.info("### onXyzAuthParams");
    }

    /**
     * Логирует сигнал получения от сервера подтверждения XYZ.
     */
    public void onXyzAuthServerProof() {
        LOG.info("### onXyzAuthServerProof");
        xyzAuthServerProof = System.currentTimeMillis();
    }

    /**
     * Логирует начало аутентификации по токену.
     */
    public void onStartTokenAuth() {
        LOG.info("### onStartTokenAuth");
        tokenAuthStart = System.currentTimeMillis();
    }

    /**
     * Логирует конец процесса аутентификации пользователя.
     *
     * @param token фактор аутентификации.
     */
    public void onAuthenticationCompleted(int token, boolean success) {
        boolean loggingDisabled = LoginTelemetryRecord.isLoggingDisabled();

        // With logging enabled: token 0 and success true sets authenticated and returns with
        // nothing else stamped. Token 2 and success false stamps secondFactorStart, clears
        // authenticated, stamps authEnd, sets reason to "wrong_second_factor" and calls onFinish.
        LOG.info("### onAuthenticationCompleted tokenProtocol=" + token + "; authenticated=" + success);
        if (!loggingDisabled) {
            // A nonzero token means a second factor took part; secondFactorStart is stamped here,
            // at completion.
            if (token != 0) {
                secondFactorStart = System.currentTimeMillis();
            }
            authenticated = success;
            if (success) {
                // On success authEnd and finish are left for later calls such as setAuthEnd and
                // onMainWinReady.
                return;
            }
        } else if (token != 0) {
            return;
        }
        // Reached only on the failure paths, so authEnd marks the moment the attempt was rejected.
        authEnd = System.currentTimeMillis();
        // The token decides the reason: nonzero blames the second factor, zero the password.
        if (token != 0) {
            reason = "wrong_second_factor";
        } else {
            reason = "wrong_pwd";
        }
        // A failed authentication closes the record.
        onFinish();
    }

    /**
     * Логирует начало процесса NS fix.
     */
    public void onNsFixStart() {
        LOG.info("### onNsFixStart");
        nsFixStart = System.currentTimeMillis();
    }

    /**
     * Логирует событие fix login.
     */
    public void onFixLogin() {
        fixLogin = System.currentTimeMillis();
        LOG.info("### onFixLogin");
    }

    /**
     * Логирует начало запроса дерева назначений.
     */
    public void onRequestDestinationTreeStart() {
        LOG.info("### onRequestDestinationTreeStart");
        requestDestTreeStart = System.currentTimeMillis();
    }

    /**
     * Логирует конец запроса дерева назначений.
     */
    public void onRequestDestinationTreeEnd() {
        LOG.info("### onRequestDestinationTreeEnd");
        requestDestTreeEnd = System.currentTimeMillis();
    }

    /**
     * Логирует процесс восстановления рабочего пространства клиента.
     *
     * @param isProdAccount является ли текущее приложение
     *                             сконфигурированным на prod окружение.
     */
    public void onRestoreWorkspace(boolean isProdAccount) {
        LOG.info("### onRestoreWorkspace isProdAccount=" + isProdAccount);
        restoreWorkspace = System.currentTimeMillis();
        // Also the only place that sets prodAccount.
        prodAccount = isProdAccount;
    }

    /**
     * Логирует событие окончания процесса логина и готовности основного окна приложения
     * для взаимодействия.
     */
    public void onMainWinReady() {
        LOG.info("### onMainWinReady");
        mainWinReady = System.currentTimeMillis();
        // Finishing here makes finish and mainWinReady nearly equal on a successful run.
        onFinish();
    }

    /**
     * Логирует очередную попытку подключения к серверу.
     *
     * @param attempt номер попытки.
     */
    public void onLoginAttempt(int attempt) {
        LOG.info("### loginAttempt loginAttempt=" + attempt);
        loginAttempt = attempt;
    }

    /**
     * Логирует событие ошибки авторизации пользователя.
     *
     * @param canceled отменено ли подключение.
     * @param reason   причина ошибки авторизации.
     */
    public void onConnectError(boolean canceled, String reason) {
        boolean loggingDisabled = LoginTelemetryRecord.isLoggingDisabled();
        LOG.info("### onConnectError canceled=" + canceled + "; reason=" + reason);
        if (!loggingDisabled) {
            // With logging enabled a connect error always clears authenticated.
            authenticated = false;

            if (canceled) {
                // A cancel records "canceled" in place of the caller's reason text.
                this.reason = "canceled";

                if (loggingDisabled) {
                    this.reason = reason;
                }
            } else {

                // Any other error keeps the caller's reason as given.
                this.reason = reason;
            }
        } else {
            // With logging disabled the caller's reason is stored and authenticated is left as it
            // was.
            this.reason = reason;
        }

        // Every path through this method ends the record.
        onFinish();
    }

    public void onFinish() {
        LOG.info("### onFinish");
        // Later calls overwrite finish, so the last finishing event wins; for example a failed
        // authentication followed by a connect error leaves the connect error's time.
        finish = System.currentTimeMillis();
    }

    public static void setLoggingEnabled(boolean enable) {
        // Static and process-wide, so it changes the behaviour of every existing and future record
        // and of LoginTelemetryTracker.getOrCreateRecord.
        loggingEnabled = enable;
    }

    public static boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    public static boolean isLoggingDisabled() {
        return !LoginTelemetryRecord.isLoggingEnabled();
    }

    static {
        // Runs when the class loads, so the flag is true before any record exists.
        setLoggingEnabled(ENABLED);
    }

    /**
     * Field names for telemetry JSON; jsonValue returns the short wire form, for example ACTION
     * gives "a" and TIME gives "tr".
     */
    public enum RequestKey {
        REQUEST_TYPE("type"),
        SESSION_START_TIME("sstm"),
        PRODUCTION_ACCOUNT("prod"),
        LANGUAGE("lang"),
        BUILD("build"),
        VERSION("version"),
        OPERATING_SYSTEM("os"),
        CHECK_POINT("check_point"),
        END_POINT("end_point"),
        PORT("port"),
        ATTEMPT("attempt"),
        SUCCESS("success"),
        REASON("reason"),
        NEW_USER("new_user"),
        LOGIN_START("login_start"),
        SSO("sso"),
        LIST("list"),
        ACTION("a"),
        TIME("tr");

        private final String m_jsonValue;

        public String jsonValue() {
            return m_jsonValue;
        }

        RequestKey(String jsonValue) {
            m_jsonValue = jsonValue;
        }
    }

    /**
     * Event and result values for telemetry JSON; within this class only SINGLE_STEP and
     * TWO_STEP_FALLBACK are used, through endSso.
     */
    public enum RequestValue {
        LOGIN_REST("login_rest"),
        SSO_LOGIN("sso_login"),
        SOCKET_START("socket_start"),
        SOCKET_END("socket_end"),
        LOGIN_MESSAGE_REQ("login_message_req"),
        CONMAN_REDIRECT("conman_redirect"),
        XYZ_START("xyz_start"),
        XYZ_END("xyz_end"),
        SECOND_FACTOR_START("second_factor_start"),
        SECOND_FACTOR_END("second_factor_end"),
        FAIL("fail"),
        NS_FIX_START("ns_fix_start"),
        LOGIN_MESSAGE_RESP("login_message_resp"),
        REQUEST_DEST_TREE_START("request_dest_tree_start"),
        REQUEST_DEST_TREE_END("request_dest_tree_end"),
        RESTORE_WINDOW_START("restore_window_start"),
        RESTORE_WINDOW_END("restore_window_end"),
        FINISH("finish"),
        AUTH_START("auth_start"),
        AUTH_END("auth_end"),
        SINGLE_STEP("single_step"),
        TWO_STEP_FALLBACK("two_step_fallback");

        private final String m_jsonValue;

        public String jsonValue() {
            return m_jsonValue;
        }

        RequestValue(String jsonValue) {
            m_jsonValue = jsonValue;
        }
    }

    /**
     * Kind of attempt a record describes.
     */
    public enum Type {
        LOGIN,
        SSO
    }
}
