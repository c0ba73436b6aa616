/*
 * Runs ServerTimeCalendar.watchClockChanges on its own named thread and keeps the
 * ClockThreadFactory passed in as its owner.
 */
package obtator.jutils;

class CleanupThread extends NamedThread {
    final ClockThreadFactory owner;

    CleanupThread(ClockThreadFactory owner, String name) {
        super(name);
        this.owner = owner;
    }

    @Override
    public void run() {
        ServerTimeCalendar.watchClockChanges();
    }
}
