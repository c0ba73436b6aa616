/*
 * Receives the server-time calendar each time overnight activities run.
 */
package obtator.jutils;

public interface OvernightActivity {
    
    public void onOvernight(final ServerTimeCalendar now);
}
