package obtator.feature.telemetry;

public interface TelemetryRecordSource {
    /** Разрешено ли логирование телеметрии. */
    boolean ENABLED = true;

    /**
     * May return null. The tracker does so while logging is disabled and no record exists yet.
     */
    LoginTelemetryRecord getRecord();
}
