/*
 * Keeps a Swing dialog always on top and undoes that when the dialog is closing, closed or hidden,
 * or when setDialogOnTop gets false. Each listener is stored on its window, as a root-pane client
 * property or else in a static map, and getListener finds it there; a second registration is
 * skipped. Releasing clears the flag, walks the visible, non-iconified ownerless windows in
 * WindowOrderComparator order, re-applying each window's own on-top flag and its children's, and
 * then detaches the listener.
 */
package obtator.jutils;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.RootPaneContainer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OnTopWindowListener extends WindowAdapter implements ComponentListener {
    private static final Logger LOG=LogManager.getLogger(OnTopWindowListener.class);
    private static final String LISTENER_KEY="ON_TOP_WINDOW_LISTENER";
    /**
     * Holds strong references, so a window without a root pane stays reachable until unregister
     * removes its entry.
     */
    private static final Map<Window,OnTopWindowListener> listeners=new HashMap<>();

    public static void setDialogOnTop(JDialog dialog, boolean onTop) {
        if(!onTop) {
            OnTopWindowListener l=getListener(dialog);
            if(l==null) return;
            l.release();
        }
        else {
            // The flag is set even when a listener already exists; in that case only the flag
            // changes.
            dialog.setAlwaysOnTop(true);
            setWindowOnTop(dialog,true);
        }
    }
    private static void setWindowOnTop(final Window window, final boolean onTop) {
        OnTopWindowListener listener=getListener(window);
        if(onTop) {
            if(listener!=null) return;
            new OnTopWindowListener(window);
            return;
        }
        else {
            if(listener!=null) listener.unregister();
        }
        // Reached only for onTop false, after the listener is removed.
        fixTopWindows(window);
    }

    private Window window;

    private OnTopWindowListener(final Window window) {
        this.window=window;
        // Listens for both window and component events, so closing and hiding both lead to
        // release.
        window.addWindowListener(this);
        window.addComponentListener(this);
        if(window instanceof RootPaneContainer)
            ((RootPaneContainer)window).getRootPane().putClientProperty(LISTENER_KEY,this);
        else
            listeners.put(window,this);
    }
    @Override public void windowClosing(final WindowEvent e) { handleWindowEvent(e); }
    @Override public void windowClosed(final WindowEvent e) { handleWindowEvent(e); }
    private void handleWindowEvent(final WindowEvent e) {
        final OnTopWindowListener l=getListener(e.getWindow());
        if(l==null) return;
        release();
    }
    private void release() {
        window.setAlwaysOnTop(false);
        fixTopWindows(window);
        unregister();
    }
    /**
     * Must undo each registration done in the constructor, including the client property or map
     * entry, or getListener would keep returning this listener.
     */
    private void unregister() {
        window.removeWindowListener(this);
        window.removeComponentListener(this);
        if(window instanceof RootPaneContainer)
            ((RootPaneContainer)window).getRootPane().putClientProperty(LISTENER_KEY,null);
        else
            listeners.remove(window);
    }
    @Override public void componentResized(final ComponentEvent e) { /* no action */ }
    @Override public void componentMoved(final ComponentEvent e) { /* no action */ }
    @Override public void componentShown(final ComponentEvent e) { /* no action */ }
    /**
     * Hiding the window releases it, the same as closing it.
     */
    @Override public void componentHidden(final ComponentEvent e) { release(); }

    private static void fixTopWindows(final Window toplevel) {
        DelegatingWindowGroup.INSTANCE.notifyGroup(false,"OnTop.fixTopWindows() called for: ",toplevel);

        Window selected=toplevel;
        while(selected.getOwner()!=null) { selected=selected.getOwner(); }
        final List<Window> windows=Arrays.asList(Window.getOwnerlessWindows());
        // The TreeSet keeps only one window for any pair the comparator ranks equal, and iterates
        // in the comparator's order.
        final Set<Window> sorted=new TreeSet<>(new WindowOrderComparator(windows));
        sorted.addAll(windows);
        for(final Window w : sorted) {
            if(!w.isVisible()) continue;
            DelegatingWindowGroup.INSTANCE.notifyGroup(false,"OnTop: processing window: ",w);
            if(w instanceof Frame) {
                if(((Frame)w).getState()==Frame.ICONIFIED) continue;
            }
            // A failure in re-applying ends the walk, so windows later in the order are left
            // untouched.
            if(isBlockingWindow(w)) break;
        }
    }
    // Re-applies the always-on-top state to the window and its visible children; true only if that failed.
    private static boolean isBlockingWindow(Window window) {

        lifts: {
            try {
                final boolean wasOnTop=window.isAlwaysOnTop();
                // Auto focus is switched off only for windows that have it on but lack focus, and
                // is restored after the call.
                boolean requestFocus=window.isAutoRequestFocus() && !window.isFocused();
                if(requestFocus) window.setAutoRequestFocus(false);
                if(window instanceof RootPaneContainer) {
                    final JRootPane rp=((RootPaneContainer)window).getRootPane();
                    final boolean wasDoubleBuffered=rp.isDoubleBuffered();
                    // Double buffering is off only while setAlwaysOnTop runs, and is restored only
                    // if it was on before.
                    if(wasDoubleBuffered) rp.setDoubleBuffered(false);
                    window.setAlwaysOnTop(wasOnTop);
                    if(wasDoubleBuffered) rp.setDoubleBuffered(true);
                }
                else window.setAlwaysOnTop(wasOnTop);
                if(requestFocus) window.setAutoRequestFocus(true);
            }
            catch(final Exception x) {
                LOG.error("setAlwaysOnTop error: {}",x,x);
                // Leaves the labelled block, skipping the children and reaching return true.
                break lifts;
            }

            // Handle children:
            for(final Window c : window.getOwnedWindows()) {
                if(!c.isVisible()) continue;
                DelegatingWindowGroup.INSTANCE.notifyGroup(false,"OnTop: processing child window: ",c);
                if(c instanceof Frame) {
                    if(((Frame)c).getState()==Frame.ICONIFIED) continue;
                }
                // A child's result is ignored; only this window's own failure ends the walk.
                isBlockingWindow(c);
            }
            return false;
        }
        return true;
    }

    /**
     * Looks where the constructor stored the listener; returns null when none is registered.
     */
    private static OnTopWindowListener getListener(final Window window) {
        return window instanceof RootPaneContainer
            ?(OnTopWindowListener)((RootPaneContainer)window).getRootPane().getClientProperty(LISTENER_KEY)
            :listeners.get(window);
    }
}
