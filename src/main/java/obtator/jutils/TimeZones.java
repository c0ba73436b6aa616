/*
 * Shared constants for the GMT and UTC zones. Each zone is exposed as an id string, a TimeZone and
 * a ZoneId derived from that TimeZone.
 */
package obtator.jutils;

import java.time.ZoneId;
import java.util.TimeZone;

@SuppressWarnings("unused")
public interface TimeZones {
  // === specific zones
  String GMT_ID = "GMT";
  String UTC_ID = "UTC";

  TimeZone GMT_ZONE = TimeZone.getTimeZone(GMT_ID);
  ZoneId GMT_ZONE_ID = GMT_ZONE.toZoneId();

  TimeZone UTC_ZONE = TimeZone.getTimeZone(UTC_ID);
  ZoneId UTC_ZONE_ID = UTC_ZONE.toZoneId();
}
