/*
 * Static helpers over java.util.TimeZone. A caller looks a zone up with getTimeZone, then passes
 * both the id and the result to isKnownTimeZone to tell a real match from the GMT fallback.
 */
package obtator.jutils;

import java.util.TimeZone;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Lookup of time zones by ID. TimeZone.getTimeZone answers GMT for an ID it cannot parse, so a
 * zone counts as known only when it is not that fallback.
 */
public class TimeZoneUtils {
    private static final Logger logger = LogManager.getLogger(TimeZoneUtils.class);
    private static final String GMT_ID = "GMT";

    private TimeZoneUtils() {
    }

    public static String[] getTimeZoneIds() {
        return TimeZone.getAvailableIDs();
    }

    public static TimeZone getTimeZone(String id) {
        // A null id returns null rather than being passed to TimeZone.getTimeZone.
        return id == null ? null : TimeZone.getTimeZone(id);
    }

    public static boolean isKnownTimeZone(String id, TimeZone zone) {
        // For example, an unparseable id falls back to a zone whose ID is GMT and gives false,
        // while the id "GMT" itself gives true; a null zone always gives false.
        return zone != null && (GMT_ID.equals(id) || !GMT_ID.equals(zone.getID()));
    }

    /** Drops any zone set before, so the system zone applies again. */
    public static void resetTimeZone(String id) {
        // The id is only logged here; setDefault(null) returns the JVM-wide default to the system
        // zone.
        logger.info("Resetting time zone after {}", id);
        TimeZone.setDefault(null);
    }
}
