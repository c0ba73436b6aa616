/*
 * Holds one settings directory path and an active flag that only the static setActive changes.
 */
package obtator.jclient.login;

/**
 * A directory settings can be stored in; at most one of a set is the active one.
 */
public class SettingsDirs {

    private final String path;
    private boolean active;

    public SettingsDirs(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Compares by identity, so only the selected object becomes active. If selected is not in the
     * array, or is null, every directory ends inactive.
     */
    public static void setActive(SettingsDirs[] dirs, SettingsDirs selected) {
        for (SettingsDirs dir : dirs) {
            dir.active = dir == selected;
        }
    }
}
