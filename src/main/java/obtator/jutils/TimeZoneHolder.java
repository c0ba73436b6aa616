/*
 * Immutable pair of a time zone and the string it was configured from, so OvernightManager can
 * replace both together with a single volatile write.
 */
package obtator.jutils;

import java.util.TimeZone;

class TimeZoneHolder {
    
    private final String zoneName;
    private final TimeZone timeZone;

    public String getZoneName() {
        return this.zoneName;
    }

    public TimeZone getTimeZone() {
        return this.timeZone;
    }

    TimeZoneHolder(TimeZone timeZone, String timeZoneStr) {
        super();
        this.zoneName = timeZoneStr;
        this.timeZone = timeZone;
    }

    @Override
    public String toString() {
        return "TimeZoneHolder [rollingTimeZone=true(implied), timeZoneStr=" + this.zoneName + ", TimeZone=" + this.timeZone + "]";
    }
}
