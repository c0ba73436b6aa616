package obtator.feature.telemetry;

/**
 * Keys of the telemetry JSON request. jsonValue() is the key that gets written, so changing a
 * string changes the output format.
 */
public enum LoginTelemetryRecord$RequestKey {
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

    LoginTelemetryRecord$RequestKey(String jsonValue) {
        m_jsonValue = jsonValue;
    }
}
