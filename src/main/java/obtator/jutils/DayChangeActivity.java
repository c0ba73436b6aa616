/*
 * An overnight step that clears the manager's properties.
 */
package obtator.jutils;

/**
 * First overnight activity: the values kept for the ended day are dropped.
 */
class DayChangeActivity implements OvernightActivity {
    final OvernightManager manager;

    DayChangeActivity(OvernightManager manager) {
        this.manager = manager;
    }

    @Override
    public void onOvernight(ServerTimeCalendar now) {
        // Empties manager.properties in place, so anything holding the same object sees it empty.
        manager.properties.clear();
    }
}
