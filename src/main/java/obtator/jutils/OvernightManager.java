/*
 * Tracks the current server day in several encodings and runs the registered OvernightActivity
 * callbacks once when a new, later day is reported. onDayChanged filters each calendar through
 * processedDays and then the one-hour guard in runIfNotRecent before runOvernightActivities calls
 * every activity; startDay then recomputes the day fields. setTimeZone swaps the zone and
 * recomputes the day without shifting previousDate. Static getters read the manager getInstance
 * resolves for ServerInstance.current: a bridge-supplied one, else one shared lazily created
 * instance.
 */
package obtator.jutils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.iserver.ServerBridgeFactory;
import obtator.iserver.ServerInstance;

/**
 * Keeps the values of the current day and routes day changes to the registered overnight activities.
 */
public class OvernightManager {

    private static final Logger log = LogManager.getLogger(OvernightManager.class);

    private static final int ONE_HOUR_MILLIS = 3600000; // 60 * 60 * 1000;

    private static OvernightManager instance;

    /**
     * Guarded by synchronizing on the list itself in add, remove and the copy taken before a run.
     */
    private final List<OvernightActivity> listeners = new ArrayList<OvernightActivity>();

    /**
     * Replaced as a whole holder, so readers see a zone and its name from the same setTimeZone
     * call.
     */
    private volatile TimeZoneHolder timeZoneHolder;
    
    /**
     * Date keys seen by onDayChanged; entries are only added, so a day reported twice never
     * triggers a second run.
     */
    private Set<String> processedDays = new HashSet<String>();

    private int dayOfWeek;

    private int yearMonth;

    private int yyyymmdd;

    private String dateString;

    private String date;

    private String previousDate;

    private boolean running;

    /**
     * Time the last run started; 0 means no run yet and disables the one-hour guard.
     */
    private long lastRunMillis;

    private ServerTimeCalendar today;

    private final Date creationTime = new Date();

    final Map<String, String> properties = new Hashtable<String, String>();

    
    public boolean isRunning() {
        return this.running;
    }

    
    public TimeZone getTimeZone() {
        TimeZoneHolder tzHolder = this.timeZoneHolder;
        return tzHolder != null ? tzHolder.getTimeZone() : null;
    }
    
    public String getTimeZoneId() {
        TimeZone timeZone = getTimeZone();
        return timeZone != null ? timeZone.getID() : "NULL";
    }
    
    public String getTimeZoneString() {
        TimeZoneHolder tzHolder = this.timeZoneHolder;
        return tzHolder != null ? tzHolder.getZoneName() : null;
    }

    /**
     * reStart is true only for a time-zone change, where previousDate must keep the day before the
     * last real day change.
     */
    private void startDay(ServerTimeCalendar today, boolean reStart) {
        // save day of week
        this.dayOfWeek = today.get(java.util.Calendar.DAY_OF_WEEK);

        int year = today.get(java.util.Calendar.YEAR);
        int month = today.get(java.util.Calendar.MONTH)+1;

        // MONTH is zero-based, hence the +1; for year Y, the third month and day 9 this gives
        // 100*Y+3 and 10000*Y+309.
        this.yearMonth = 100*year + month;
        this.yyyymmdd = 10000*year + 100*month + today.get(java.util.Calendar.DATE);
        this.dateString = String.valueOf(this.yyyymmdd);

        if (!reStart) {
            this.previousDate = this.date;
        }
        this.date = today.getDateKey();

        // A fresh calendar in the configured zone, moved to the start of the day, becomes what
        // getCurrentCalendar returns.
        this.today = newCalendar(today.getTimeInMillis());
        this.today.set(java.util.Calendar.HOUR_OF_DAY, 0);
        this.today.set(java.util.Calendar.MINUTE, 0);
        this.today.set(java.util.Calendar.SECOND, 0);
        log.info("OvernightManager.dayInit: new values: dayOfTheWeek: {} ({}), YYYYMMofToday: {}, YYYYMMDDofToday: {}, "
                + "m_todayDate: {}, dueToChangeInTimezone: {}", dayOfWeek, WeekdayUtils.dayName(dayOfWeek), 
                this.yearMonth, this.yyyymmdd, this.date, reStart);
    }

    public static Date getCreationTime() {
        return getInstance(ServerInstance.current).creationTime;
    }

    public static int getCurrentDayOfWeek() {
        return getInstance(ServerInstance.current).dayOfWeek;
    }

    public static String getCurrentDayOfWeekName() {
        return WeekdayUtils.dayName(getInstance(ServerInstance.current).dayOfWeek);
    }
    
    public static String getCurrentDate() {
        return getInstance(ServerInstance.current).date;
    }

    public static int getCurrentYearMonth() {
        return getInstance(ServerInstance.current).yearMonth;
    }

    public static int getCurrentYyyymmdd() {
        return getInstance(ServerInstance.current).yyyymmdd;
    }

    public static String getCurrentDateString() {
        return getInstance(ServerInstance.current).dateString;
    }

    public static ServerTimeCalendar getCurrentCalendar() {
        return getInstance(ServerInstance.current).today;
    }
    
    public static String getPreviousDate() {
        return getInstance(ServerInstance.current).previousDate;
    }

    public String getDayOfWeekName() {
        return WeekdayUtils.dayName(this.dayOfWeek);
    }

    public static OvernightManager getInstance(final ServerInstance serverInstanceInt) {
        // try to get session instance:
        OvernightManager result = ServerBridgeFactory.getBridge().findManager(serverInstanceInt);
        // fall back to the shared instance:
        if (result == null) {
            // Created on first need; later calls return the same object whenever the bridge has no
            // manager for the instance.
            result = instance != null ? instance : (instance = new OvernightManager());
        }
        return result;
    }

    public OvernightManager() {
        
        addActivity(new DayChangeActivity(this));

        // No zone is set yet, so the first day comes from the calendar as ServerTimeCalendar
        // creates it.
        startDay(newCalendar(Long.MAX_VALUE), false);
    }
    
    private ServerTimeCalendar newCalendar(long millis) {
        // Long.MAX_VALUE marks the current time rather than a real instant.
        ServerTimeCalendar calendar = millis == Long.MAX_VALUE ? new ServerTimeCalendar() 
                                                                : new ServerTimeCalendar(millis);
        TimeZone timeZone = getTimeZone();
        if (timeZone != null) {
            calendar.setTimeZone(timeZone);
        }
        return calendar;
    }

    /**
     * Removes every activity, including the one the constructor registered, and all properties;
     * processedDays and the day fields stay.
     */
    public void clear() {
        this.listeners.clear();
        this.properties.clear();
    }

    public boolean addActivity(final OvernightActivity activity) {
        synchronized (this.listeners) {
            return this.listeners.add(activity);
        }
    }

    public boolean removeActivity(final OvernightActivity listener) {
        synchronized (this.listeners) {
            return this.listeners.remove(listener);
        }
    }

    /**
     * Runs overnight activities unless the last run was less than an hour ago.
     */
    private void runIfNotRecent(ServerTimeCalendar newDate) {
        // Math.abs makes a clock that moved backwards count as recent too; a run 30 minutes ago
        // gives 1,800,000 < 3,600,000 and is skipped.
        if (this.lastRunMillis != 0 && Math.abs(this.lastRunMillis 
                            - System.currentTimeMillis()) < ONE_HOUR_MILLIS) {
            log.info("Running overnight activities skipped, last overning was processed less that hour ago");
            return;
        }
        runOvernightActivities(newDate);
    }
    
    /**
     * runs overnight jobs
     */
    public void runOvernightActivities(ServerTimeCalendar now) {
        this.running = true; // overnight running is in progress ..
        log.info("Running overnight activities..., time: {}", now);
        this.lastRunMillis = System.currentTimeMillis();

        // work on a copy of the listeners
        final ArrayList<OvernightActivity> currentActivities;
        // The copy lets an activity add or remove activities without disturbing this loop.
        synchronized (this.listeners) {
            currentActivities = new ArrayList<OvernightActivity>(this.listeners);
        }

        for (final OvernightActivity activity : currentActivities) {
            // Each activity's exception is logged and the loop continues, so one failure does not
            // stop the rest.
            try {
                activity.onOvernight(now);
            } catch (Exception e) {
                log.error("Error running overnight activity: {}", e, e);
            }
        }
        
        log.info("Overnight activities completed, time: {}", newCalendar(Long.MAX_VALUE).toString());
        this.running = false; // overnight running is done
    }
    
    public void onDayChanged(ServerTimeCalendar now) {

        // The caller's calendar is changed in place to the configured zone before its key is read.
        TimeZone timeZone = getTimeZone();
        if (timeZone != null) {
            now.setTimeZone(timeZone);
        }
        
        // get date key:
        String dateKey = now.getDateKey();
        // run overnight only once for each day:
        if (this.processedDays.contains(dateKey)) {
            // An already seen day also skips startDay, leaving the day fields untouched.
            return;
        } else {
            this.processedDays.add(dateKey);
            // The first key ever recorded never triggers a run, even if it differs from the day
            // set at construction; it only updates the day fields.
            if (this.processedDays.size() > 1) {
                // do not run overnight if a later day has already been processed
                int todaysKey = Integer.parseInt(dateKey);
                for (String cachedKey : this.processedDays) {
                    int keyInt = Integer.parseInt(cachedKey);
                    if (todaysKey < keyInt) {
                        return;
                    }
                }
                log.info("Day cross detected: {}, starting overnight activities...", now);

                runIfNotRecent(now);
            }
        }

        // update fields with new values
        startDay(now, false);
    }

    public void setTimeZone(TimeZone timeZone, String timeZoneStr) {
        TimeZoneHolder originalTimeZone = this.timeZoneHolder;
        this.timeZoneHolder = new TimeZoneHolder(timeZone, timeZoneStr);
        log.info("OvernightManager timezone set to [{}];  original=[{}]", 
                this.timeZoneHolder, originalTimeZone);
        // reStart true keeps previousDate, so a zone change is not recorded as a day change.
        startDay(newCalendar(Long.MAX_VALUE), true);
    }

    public final synchronized String getProperty(final String key) {
        return this.properties.get(key);
    }

    public final synchronized void setProperty(final String key, final String value) {
        this.properties.put(key, value);
    }
}
