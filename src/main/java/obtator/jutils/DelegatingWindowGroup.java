/*
 * A single shared GroupWindowSource that forwards group queries and notifications to a delegate
 * supplied later through setDelegate. While neither a delegate nor shared args are set, the
 * forwarding methods return neutral results instead: an empty group list, no notification, and
 * false from bringToFront and isGrouped. setVisible and toFront combine the window's own internal
 * show and raise operations with the group. The static bringToFront restores an iconified frame
 * and then queues the caller's task on the Swing event thread.
 */
package obtator.jutils;

import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import obtator.jclient.IToFrontAsGroupWindow;
import obtator.jclient.WindowMarker;

public class DelegatingWindowGroup implements GroupWindowSource {
    public static final DelegatingWindowGroup INSTANCE = new DelegatingWindowGroup();
    /**
     * Null until setDelegate is called; each forwarding method checks it together with the shared
     * args before calling through.
     */
    private GroupWindowSource delegate;

    public void setDelegate(GroupWindowSource mdiMgr) {
        this.delegate = mdiMgr;
    }

    private DelegatingWindowGroup() {
    }

    @Override
    public List<? extends WindowMarker> getGroups() {
        String[] sharedArgs = NamedThread.getSharedArgs();
        if (sharedArgs == null && this.delegate == null) {
            return new ArrayList<>();
        }
        return this.delegate.getGroups();
    }

    @Override
    public void notifyGroup(boolean flag, Object... args) {
        String[] sharedArgs = NamedThread.getSharedArgs();
        if (sharedArgs != null || this.delegate != null) {
            this.delegate.notifyGroup(flag, args);
        }

    }

    @Override
    public boolean bringToFront(IToFrontAsGroupWindow window, boolean flag) {
        String[] sharedArgs = NamedThread.getSharedArgs();
        // False when there is no delegate, which makes toFront fall back to the window raising
        // itself.
        return sharedArgs == null && this.delegate == null ? false : this.delegate.bringToFront(window, flag);
    }

    /**
     * Shows or hides the window itself; a shown window is reported to the group.
     */
    public void setVisible(IToFrontAsGroupWindow window, boolean visible) {
        window.internalSetVisible(visible);
        if (visible) {
            // Only showing is reported to the group; hiding sends no notification. The arguments
            // are a label followed by the window.
            notifyGroup(false, "shown: ", window);
        }
    }

    /**
     * The group brings the window to the front when it can, else the window does it alone.
     */
    public void toFront(IToFrontAsGroupWindow window) {
        if (!bringToFront(window, false)) {
            window.internalToFront();
        }
    }

    /**
     * An iconified frame is restored first; the task then runs on the event thread.
     */
    public static void bringToFront(Window window, Runnable toFrontTask) {
        // The state change runs at once on the calling thread; only the task is deferred to the
        // event thread.
        if (window instanceof Frame && ((Frame) window).getState() == Frame.ICONIFIED) {
            ((Frame) window).setState(Frame.NORMAL);
        }
        SwingUtilities.invokeLater(toFrontTask);
    }

    @Override
    public boolean isGrouped() {
        String[] sharedArgs = NamedThread.getSharedArgs();
        return sharedArgs == null && this.delegate == null ? false : this.delegate.isGrouped();
    }
}
