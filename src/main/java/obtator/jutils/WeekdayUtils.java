package obtator.jutils;

import java.util.ArrayList;
import java.util.Hashtable;

public class WeekdayUtils
{
    /**
     * Sunday is 1 and Saturday is 7 in both tables.
     */
    private static final Hashtable<Integer, String> dayNames;
    private static final Hashtable<String, Integer> dayNumbers;
    private static final int[] weekOrder;

    static
    {
        dayNames = new Hashtable<>();
        dayNames.put(2, "Mon");
        dayNames.put(3, "Tue");
        dayNames.put(4, "Wed");
        dayNames.put(5, "Thu");
        dayNames.put(6, "Fri");
        dayNames.put(7, "Sat");
        dayNames.put(1, "Sun");

        dayNumbers = new Hashtable<>();
        dayNumbers.put("mon", 2);
        dayNumbers.put("tue", 3);
        dayNumbers.put("wed", 4);
        dayNumbers.put("thu", 5);
        dayNumbers.put("fri", 6);
        dayNumbers.put("sat", 7);
        dayNumbers.put("sun", 1);

        // Rotates 1..7 to begin at the calendar's first day. For example, a first day of 2 gives
        // 2..7 then 1.
        weekOrder = new int[7];
        int pos = 0;
        int ftw = (new ServerTimeCalendar()).getFirstDayOfWeek();
        for (int i = ftw; i <= 7; i++)
            weekOrder[pos++] = i;
        for (int i = 1; i < ftw; i++)
            weekOrder[pos++] = i;
    }

    private WeekdayUtils()
    {
    }

    /** Returns a simple day name looked up from the inner table. */
    public static String dayName(int calDayOfWeek)
    {
        // Returns null for numbers outside 1..7.
        return dayNames.get(calDayOfWeek);
    }

    /**
     * Looks up the weekday number for a textual day name.
     *
     * @param day day name case-insensitively
     * @return the calendar day number or -1 if not found
     */
    public static int dayNumber(String day)
    {
        // Only three-letter names match, lowered in the default locale. A null day throws.
        Integer i = dayNumbers.get(day.toLowerCase());
        return (i == null ? -1 : i);
    }

    /** Returns the previous Monday-to-Friday day number for the given week day. */
    public static int previousDay(int day)
    {
        // Saturday, Sunday and Monday all step back to Friday (6).
        return (day == 1 || day == 7 || day == 2 ? 6 : day - 1);
    }

    /** Returns the next Monday-to-Friday day number for the given week day. */
    public static int nextDay(int day)
    {
        // Friday, Saturday and Sunday all step forward to Monday (2).
        return (day == 7 || day == 1 || day == 6 ? 2 : day + 1);
    }

    public static int[] getWeekOrder()
    {
        // Returns the shared array itself, so changes by callers also alter orderedDayNames.
        return weekOrder;
    }

    public static String[] weekdaysFrom(int start)
    {
        ArrayList<String> l = new ArrayList<>();
        int c = start;
        while (l.size() < 7)
        {
            l.add(dayName(c));
            // Walks backward through the week. For example, a start of 3 yields Tue, Mon, Sun, Sat
            // and so on.
            if (--c < 1)
                c = 7;
        }
        return l.toArray(new String[l.size()]);
    }

    /** Returns an array with the weekday names starting from the calendar's
     * first day of week. */
    public static String[] orderedDayNames()
    {
        String[] nm = new String[7];
        for (int i = 0; i < weekOrder.length; i++)
        {
            int ci = weekOrder[i];
            nm[i] = dayName(ci);
        }
        return nm;
    }
}
