/*
 * Runnable that writes the given time zone string to the Logon/TimeZone setting on every run, even
 * when it is unchanged.
 */
package obtator.jsetting;

class TimeZoneWriter implements Runnable {

    final String timeZone;

    TimeZoneWriter(final String timeZone) {
        this.timeZone = timeZone;
    }

    public void run() {
        JtsSettings.setValue("Logon", "TimeZone", timeZone);
    }

}
