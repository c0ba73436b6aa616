/*
 * Runnable that stores the given value as "true" or "false" under Logon/LastDemoLogon, skipping
 * the write when the stored value already matches.
 */
package obtator.jsetting;

class LastDemoLogonWriter implements Runnable {

    final boolean value;

    LastDemoLogonWriter(final boolean value) {
        this.value = value;
    }

    public void run() {
        if (JtsSettings.isLastDemoLogon() != value) {
            JtsSettings.setValue("Logon", "LastDemoLogon", Boolean.toString(value));
        }
    }

}
