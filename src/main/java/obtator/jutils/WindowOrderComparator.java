/*
 * Orders windows so those outside the window-group list come first, sorted by their index in the
 * constructor's list, followed by grouped windows in group-list order.
 */
package obtator.jutils;

import java.awt.Window;
import java.util.Comparator;
import java.util.List;

import obtator.jclient.WindowMarker;

class WindowOrderComparator implements Comparator<Window> {
    List<? extends WindowMarker> preferredWindows;
    final List fallbackWindows;

    WindowOrderComparator(List windows) {
        this.fallbackWindows = windows;
        this.preferredWindows = DelegatingWindowGroup.INSTANCE.getGroups();
    }

    @Override
    public int compare(Window o1, Window o2) {
        // A window absent from the fallback list gets index -1 and sorts ahead of listed ones.
        return preferredWindows.contains(o1)
            ? (preferredWindows.contains(o2) ? (preferredWindows.indexOf(o1) - preferredWindows
                    .indexOf(o2)) : (preferredWindows.contains(o1) ? 1
                    : (preferredWindows.contains(o2) ? (-1) : fallbackWindows
                            .indexOf(o1)
                            - fallbackWindows.indexOf(o2)))) : 
            (preferredWindows.contains(o2) ?  -1 : 
            (fallbackWindows.indexOf(o1) - fallbackWindows.indexOf(o2)));
    }
}
