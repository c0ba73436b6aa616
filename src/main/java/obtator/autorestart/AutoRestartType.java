package obtator.autorestart;

import java.util.stream.Stream;

/**
 * Represents auto-restart modes.
 */
public enum AutoRestartType {

    /**
     * Daily (standard) auto-restart mode.
     */
    DAILY(1),

    /**
     * On-demand auto-restart mode.
     */
    ON_DEMAND(2);

    /**
     * The numeric codes are 1 for DAILY and 2 for ON_DEMAND.
     */
    private final int m_value;

    AutoRestartType(int m_value) {
        this.m_value = m_value;
    }

    /**
     * Returns the {@code AutoRestartType} object that is associated with the specified {@code value}.
     * 
     * @param value numeric representation of the {@code AutoRestartType} to return
     * @return the {@code AutoRestartType} object that is associated with the specified {@code value}
     * @throws IllegalArgumentException if {@code value} does not represent a valid {@code AutoRestartType}
     */
    public static AutoRestartType forValue(int value) {
        // Only an exact code matches: 1 gives DAILY, 2 gives ON_DEMAND, and anything else throws.
        return Stream.of(values())
                .filter(e -> e.m_value == value)
                .findAny().orElseThrow(() -> new IllegalArgumentException("Unknown value: " + value));
    }

    /**
     * Returns the numeric representation of this {@code AutoRestartType}.
     * 
     * @return the numeric representation of this {@code AutoRestartType}
     */
    public int getValue() {
        return m_value;
    }

    /**
     * Returns the result of {@code equals(AutoRestartType.DAILY)} method call.
     * 
     * @return the result of {@code equals(AutoRestartType.DAILY)} method call
     */
    public boolean isDaily() {
        return equals(AutoRestartType.DAILY);
    }

    /**
     * Returns the result of {@code equals(AutoRestartType.ON_DEMAND)} method call.
     * 
     * @return the result of {@code equals(AutoRestartType.ON_DEMAND)} method call
     */
    public boolean isOnDemand() {
        return equals(AutoRestartType.ON_DEMAND);
    }
}
