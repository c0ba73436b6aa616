/*
 * Singleton that holds the account name and timing base for login telemetry, creates records and
 * keeps a bounded list of login records. setAccount should be called first so records get the
 * account and start time. getRecord creates one login record lazily and keeps returning it until
 * createRecord replaces it. SSO records are built anew on each call and not listed.
 */
package obtator.feature.telemetry;

import java.util.ArrayList;
import java.util.List;

import obtator.jutils.StringUtils;

public class LoginTelemetryTracker implements TelemetryRecordSource {
    private static LoginTelemetryTracker instance = new LoginTelemetryTracker();

    private static final int MAX_RECORDS = 3;

    private String account;
    /**
     * Set when the singleton is built at class load and passed as every record's session start
     * time.
     */
    private final long creationTime = System.currentTimeMillis();
    private long startTime;
    private LoginTelemetryRecord currentRecord;
    private List<LoginTelemetryRecord> records = new ArrayList<>();

    public static LoginTelemetryTracker getInstance() {
        return instance;
    }

    @Override
    public LoginTelemetryRecord getRecord() {
        return LoginTelemetryTracker.getInstance().getOrCreateRecord();
    }

    /**
     * Создает новую {@link LoginTelemetryRecord}, если она еще не создана и логирование включено, и возвращает ее.
     *
     * @return запись телеметрии.
     */
    private LoginTelemetryRecord getOrCreateRecord() {
        // With logging disabled nothing is created and the current record, possibly null, is
        // returned.
        if (!LoginTelemetryRecord.isLoggingEnabled() || currentRecord != null) {
            return currentRecord;
        }

        return createRecord();
    }

    public LoginTelemetryRecord createRecord() {
        currentRecord = new LoginTelemetryRecord(LoginTelemetryRecord.Type.LOGIN);
        boolean loggingDisabled = LoginTelemetryRecord.isLoggingDisabled();
        currentRecord.startLogin(account, startTime, creationTime);
        records.add(currentRecord);
        if (!loggingDisabled) {
            // Index 1 is removed, so the first record stays: [A, B, C] plus D gives size 4, B is
            // dropped, leaving [A, C, D].
            if (records.size() > MAX_RECORDS) {
                records.remove(1);
            }
        }
        if (loggingDisabled) {
            StringUtils.setGuard(new String[3]);
        }
        return currentRecord;
    }

    public LoginTelemetryRecord createSsoRecord() {
        final LoginTelemetryRecord record = new LoginTelemetryRecord(LoginTelemetryRecord.Type.SSO);
        record.startSso(account, System.currentTimeMillis(), creationTime);

        return record;
    }

    public List<LoginTelemetryRecord> getRecords() {
        // Returns the live list, not a copy.
        return records;
    }

    public void setAccount(String account) {
        this.account = account;
        // Each call resets the start time used by records created afterwards.
        startTime = System.currentTimeMillis();
    }
}
