/*
 * Hosts UIClasses, which collects ID and class-name pairs in insertion order into a flat array.
 * put("ButtonUI", "a.B") followed by toArray() gives {"ButtonUI", "a.B"}.
 */
package obtator.jtscomponents.plaf;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers of the launcher look and feel.
 */
public final class LauncherLookAndFeel {

    private LauncherLookAndFeel() {
    }

    /**
     * UI class IDs mapped to delegate class names, in the key/value form of UIDefaults.putDefaults.
     */
    public static final class UIClasses {
        private final List<Object> entries = new ArrayList<>();

        public void put(String uiClassId, String className) {
            // A repeated ID is stored a second time. When the array goes to putDefaults, the later
            // pair wins.
            entries.add(uiClassId);
            entries.add(className);
        }

        public Object[] toArray() {
            return entries.toArray();
        }
    }
}
