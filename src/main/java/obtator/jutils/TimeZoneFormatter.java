/*
 * Builds display labels for time zones and maps such labels back to zone ids. formatZoneId and
 * describeZones give "<short name> (<id>)", formatZone gives a long name with an optional UTC
 * offset, and formatOffset gives "<seconds> (<id>)" with an optional DST suffix. findZoneId splits
 * a label on whitespace and, when daylight matching is on, resolves it to a ZONE_IDS entry by
 * exact id, then exact raw offset, then nearest offset. Every failed match falls back to
 * America/New_York. The singleton caches the joined labels of the fixed list.
 */
package obtator.jutils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.iserver.ServerBridgeFactory;

public class TimeZoneFormatter {
    private static final Logger logger = LogManager.getLogger(TimeZoneFormatter.class);

    private static final String DISPLAY_FORMAT = "%s (%s)";
    /**
     * Hours are signed and zero-padded to two digits. Minutes are printed as an absolute value.
     */
    private static final String DISPLAY_FORMAT_OFFSET = "%s (%s, UTC%+03d:%02d)";
    private static final String GMT_PLUS_ZERO = "GMT+0:00";
    private static final String GMT_ID = "GMT";
    public static final int DEFAULT_COUNT = 5;
    public static final String ROLLING_LABEL = "(rolling)";
    /**
     * Candidates for findZoneId, and their order matters: on equal offsets or equal distances the
     * earlier entry wins.
     */
    private static String[] ZONE_IDS = new String[] {
        "Pacific/Midway", "Pacific/Honolulu", "Pacific/Marquesas",
        "America/Anchorage", "America/Los_Angeles", "America/Denver",
        "America/Chicago", "America/New_York",
        "America/Halifax", "America/Argentina/Buenos_Aires",
        "America/Sao_Paulo",
        "Atlantic/Cape_Verde", "Europe/London", "Africa/Casablanca",
        "Europe/Paris", "Africa/Tripoli",
        "Africa/Algiers", "Europe/Helsinki",
        "Asia/Baghdad", "Europe/Moscow", "Asia/Karachi",
        "Asia/Almaty", "Asia/Bangkok", "Asia/Hong_Kong",
        "Asia/Tokyo", "Australia/Sydney",
        "Pacific/Noumea",
        "Pacific/Fiji"
    };

    private static final String DST_SUFFIX = "DST";
    /**
     * Must stay below ZONE_IDS, because creating it runs the instance initializer that reads that
     * array.
     */
    private static TimeZoneFormatter INSTANCE = new TimeZoneFormatter();
    public static final String DEFAULT_ZONE_ID = "America/New_York";
    public static final String DEFAULT_ZONE_LABEL = "EST (America/New_York)";
    /**
     * Holds the token layout findZoneId reads: offset in seconds, the id in parentheses, then DST.
     */
    private static final String DST_FORMAT = "%d (%s) " + DST_SUFFIX;

    private static final String OFFSET_FORMAT = "%d (%s)";
    private String zoneNames;

    public static TimeZoneFormatter getInstance() {
        return INSTANCE;
    }

    public String getZoneNames() {
        return zoneNames;
    }

    {
        // Runs once, when INSTANCE is created, and uses the default locale at that moment.
        zoneNames = describeZones(ZONE_IDS); 
    }

    private TimeZoneFormatter() {
    }

    /**
     * Returns list of specified time zone names.
     * 
     * @param zoneIds - list of time zone IDs
     * @return separate by comma time zones names
     */
    public static String describeZones(String[] zoneIds) {
        StringBuilder builder = new StringBuilder();
        for (String zoneId : zoneIds) {
            String name = formatZoneId(zoneId);
            // An empty array yields an empty string. Entries are joined by a bare comma with no
            // space.
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(name);
        }
        return builder.toString();
    }

    public static String formatZone(TimeZone zone, boolean withDst) {
        // Uses the standard-time long name even while daylight time is in effect.
        String displayName = zone.getDisplayName(false, TimeZone.LONG, Locale.getDefault());
        if (withDst) {
            int offset = zone.getRawOffset();
            // toHours truncates toward zero and the minutes use the absolute value, so -12600000
            // ms gives -3 and 30, printed as UTC-03:30.
            long hours = TimeUnit.MILLISECONDS.toHours(offset);
            long minutes = Math.abs(TimeUnit.MILLISECONDS.toMinutes(offset)) % 60L;
            return DISPLAY_FORMAT_OFFSET.formatted(displayName, zone.getID(), hours, minutes);
        }
        return DISPLAY_FORMAT.formatted(displayName, zone.getID());
    }

    /**
     * Returns user friendly time zone name.
     * 
     * @param zoneId
     *            - time zone Id
     * @return user friendly time zone name.
     */
    public static String formatZoneId(String zoneId) {
        // TimeZone resolves an unknown id to GMT, so the label then shows GMT's name and the id
        // GMT.
        TimeZone zone = TimeZone.getTimeZone(zoneId);
        return formatZoneName(zone);
    }

    private static String formatZoneName(TimeZone zone) {
        String id = zone.getID();
        // Puts the id in parentheses so that extractZoneId and findZoneId can read it back.
        return zone.getDisplayName(false, TimeZone.SHORT, Locale.getDefault()) + " (" + id + ")";
    }

    /**
     * Extracts the time zone ID from this text.
     * @param zoneText - text to process.
     * @return the text between the parentheses or the original when it has none.
     */
    public static String extractZoneId(String zoneText) {
        // Uses the first '(' and the first ')'. For example, "EST (America/New_York)" gives
        // America/New_York. A ')' that comes before the '(' makes substring throw.
        int openIndex = zoneText.indexOf('(');
        int closeIndex = zoneText.indexOf(')');
        String result;
        if (openIndex != -1 && closeIndex != -1) {
            result = zoneText.substring(openIndex + 1, closeIndex);
        } else {
            result = zoneText;
        }
        return result;
    }

    public static String formatOffset(TimeZone zone) {
        if (zone.useDaylightTime()) {
            // Gives the raw offset in seconds, e.g. "-18000 (America/New_York) DST". DST here
            // marks that the zone observes daylight time, not that it is in effect now.
            return String.format(DST_FORMAT, zone.getRawOffset() / 1000, zone.getID());
        }
        return String.format(OFFSET_FORMAT, zone.getRawOffset() / 1000, zone.getID());
    }

    public static String matchZoneId(String zoneText) {
        // The bridge's daylight preference decides whether findZoneId matches against ZONE_IDS or
        // just returns the parsed id.
        return findZoneId(zoneText, ServerBridgeFactory.getBridge().isDaylightPreferred());
    }

    static String findZoneId(String zoneText, boolean prefersDaylight) {
        // Null, blank or single-token text falls back to the default zone with a warning.
        if(zoneText == null) {
            return unmatchedZone(zoneText);
        }
        StringTokenizer tokenizer = new StringTokenizer(zoneText);
        if(!tokenizer.hasMoreTokens()) {
            return unmatchedZone(zoneText);
        }
        String firstName = tokenizer.nextToken();
        if(!tokenizer.hasMoreTokens()) {
            return unmatchedZone(zoneText);
        }
        boolean foundDST = false;
        String secondName = tokenizer.nextToken();
        if(tokenizer.hasMoreTokens()) {
            // Only a third token equal to DST, in any case, marks daylight usage, and any later
            // tokens are ignored.
            foundDST = DST_SUFFIX.equalsIgnoreCase( tokenizer.nextToken() );
        }
        // Strips the first and last characters, expected to be parentheses, so "(America/Chicago)"
        // becomes America/Chicago.
        if (secondName.length() > 2 ) {
            secondName = secondName.substring(1, secondName.length() - 1);
        }
        // Without the preference the stripped id is returned unchecked.
        if(!prefersDaylight) {
            return secondName;
        }

        // An id already in the list wins before any offset comparison.
        for (final String id : ZONE_IDS) {
            if (id.equals(secondName)) {
                logger.info("Timezone {}; matched by id {}", zoneText, id);
                return id;
            }
        }
        try {
            int tzOffset;
            try {
                // A numeric first token is read as seconds, as formatOffset writes them, so -18000
                // becomes -18000000 ms.
                tzOffset = Integer.parseInt(firstName) * 1000;
            } catch (NumberFormatException e) {
                // not a numeric offset: resolve the zone by its id
                TimeZone timeZone = TimeZone.getTimeZone(secondName);
                boolean isGmt = TimeZone.getTimeZone(GMT_ID).equals(timeZone);
                // A first token of GMT or GMT+0:00 keeps the GMT zone instead of falling back.
                if (isGmt && !GMT_ID.equals(firstName) && !GMT_PLUS_ZERO.equals(firstName)) {
                    // unknown ids resolve to GMT
                    logger.warn("Error", WarningFactory
                            .createWarning("Error matching timezone '" + zoneText + "': "));
                    return DEFAULT_ZONE_ID;
                }
                tzOffset = timeZone.getRawOffset();
                // For a named zone, the zone's own DST usage replaces any DST token.
                foundDST = timeZone.useDaylightTime();
            }
            // collect exact offset matches and track the closest zone
            TimeZone closest = null;
            List<TimeZone> multiMatches = new ArrayList<>();
            for (final String id : ZONE_IDS) {
                TimeZone candidate = TimeZone.getTimeZone(id);
                int candidateOffset = candidate.getRawOffset();
                // An exact match never competes for closest, so closest is used only when no list
                // zone shares the offset.
                if (tzOffset == candidateOffset) {
                    multiMatches.add(candidate);
                    continue;
                }
                if (closest == null) {
                    closest = candidate;
                    continue;
                }
                int closestOffset = closest.getRawOffset();
                int candidateDelta = Math.abs(tzOffset - candidateOffset);
                int closestDelta = Math.abs(tzOffset - closestOffset);
                // The strict comparison keeps the earlier list entry when two zones are equally
                // far from the offset.
                if (candidateDelta < closestDelta) {
                    closest = candidate;
                }
            }
            if (multiMatches.size() == 1) {
                TimeZone result = multiMatches.get(0);
                logger.info("Timezone {}; one matched timezone {}", zoneText, result);
                return result.getID();
            }
            if (multiMatches.size() > 1) {
                // prefer a match with the same DST usage
                for (final TimeZone match : multiMatches) {
                    // foundDST comes from the DST token or from the resolved zone. When no match
                    // agrees with it, the first listed match is returned.
                    if (foundDST == match.useDaylightTime()) {
                        logger.info("Timezone {}; matched timezone {} offset={} useDaylight={}"
                            , zoneText
                            , match.getID(), match.getRawOffset(), match.useDaylightTime());
                        return match.getID();
                    }
                }
                TimeZone result = multiMatches.get(0);
                logger.info("Timezone {}; no matched by DST timezone, use first {}", zoneText, result);
                return result.getID();
            }
            if(closest != null) {
                logger.info("Timezone {}; closest timezone {} offset={} useDaylight={}"
                    , zoneText
                    , closest.getID(), closest.getRawOffset(), closest.useDaylightTime());
                return closest.getID();
            }
        } catch (Exception e) {
            logger.warn("Error", WarningFactory
                    .createWarning(String.format("Error matching timezone '" + zoneText + "': " + e, e)));
        }
        return unmatchedZone(zoneText);
    }

    private static String unmatchedZone(String zoneText) {
        logger.warn("Error", WarningFactory
                .createWarning("Timezone not matched: " + zoneText));
        // Every unmatched path ends here with DEFAULT_ZONE_ID rather than null.
        return DEFAULT_ZONE_ID;
    }
}
