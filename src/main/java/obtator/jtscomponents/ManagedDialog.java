/*
 * JDialog that carries an on-top flag and a Registry of window info. Every constructor funnels
 * into one of two base constructors, one for a Frame owner and one for a Dialog owner. Those
 * convert the WindowTitle to a dialog title and build the Registry. When FlowMarkers.current()
 * returns null, they also name the component and call registerCloseListener. Modal dialogs are
 * marked on top rather than given a window listener, and on-top changes fire a "tws_ontop"
 * property change that observers can follow.
 */
package obtator.jtscomponents;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import obtator.jclient.LoginSupport;
import obtator.jutils.ProgramUtils;
import obtator.jutils.StringUtils;
import obtator.trader.common.BaseUrlOpener;
import obtator.trader.common.Registry;

public class ManagedDialog extends JDialog implements OnTopWindow, LoginSupport {

    /**
     * Starts false and changes only through setOnTop; onTop reports it.
     */
    private boolean onTopEnabled = false;
    /**
     * Built in the constructor from this dialog and the opener, which is null for every
     * constructor that takes no opener.
     */
    private final Registry windowInfo;

    public boolean onTop() {
        return onTopEnabled;
    }

    @Override
    public Registry getWindowInfo() {
        return windowInfo;
    }

    public ManagedDialog(Frame owner) {
        this(owner, (WindowTitle) null, false);
    }

    public ManagedDialog(Frame owner, final boolean modal) {
        this(owner, (WindowTitle) null, modal);
    }

    public ManagedDialog(Frame owner, final WindowTitle title) {
        this(owner, title, false);
    }

    public ManagedDialog(Frame owner, final String title) {
        this(owner, title, false);
    }

    /**
     * A String title is wrapped with WindowTitle(String), which treats the text as the window
     * name. The display title is that trimmed name with no prefix or suffix.
     */
    public ManagedDialog(Frame owner, final String title, boolean modal) {
        this(owner, new WindowTitle(title), modal);
    }

    public ManagedDialog(Frame owner, final WindowTitle title, boolean modal) {
        this(owner, title, modal, null);
    }

    public ManagedDialog(Frame owner, final WindowTitle title, boolean modal, BaseUrlOpener opener) {
        // A null WindowTitle gives the dialog a null title.
        super(owner, (title != null ? title.toString() : null), modal);
        int[] markers = FlowMarkers.current();
        windowInfo = new Registry(this, opener);
        if (markers == null) {
            if (title != null)
                setName(title.getName());
            registerCloseListener();
        }
    }

    public ManagedDialog(Dialog owner) {
        this(owner, (WindowTitle) null, false);
    }

    public ManagedDialog(Dialog owner, final boolean modal) {
        this(owner, (WindowTitle) null, modal);
    }

    public ManagedDialog(Dialog owner, final WindowTitle title, boolean modal) {
        this(owner, title, modal, null);
    }

    /**
     * Delegates with a null opener, then reaches the String-with-opener constructor, which wraps
     * the title.
     */
    public ManagedDialog(Dialog owner, final String title, boolean modal) {
        this(owner, title, modal, null);
    }

    public ManagedDialog(Dialog owner, final String title, boolean modal, BaseUrlOpener opener) {
        this(owner, new WindowTitle(title), modal, opener);
    }

    public ManagedDialog(Dialog owner, final WindowTitle title, boolean modal, BaseUrlOpener opener) {
        super(owner, (title != null ? title.toString() : null), modal);
        int[] markers = FlowMarkers.current();
        windowInfo = new Registry(this, opener);
        if (markers == null) {
            if (title != null)
                setName(title.getName());
            registerCloseListener();
        }
    }

    /**
     * The component name is set to the same string, replacing any name that came from a
     * WindowTitle.
     */
    public final void setTitle(final String title) {
        setName(title);
        super.setTitle(title);
    }

    /**
     * The title must be non-null, because its name is read before anything else.
     */
    public final void setTitleFrom(final WindowTitle title) {
        setName(title.getName());
        super.setTitle(title.toString());
    }

    /**
     * At construction, isModal reflects the constructor's modal argument. A modal dialog is only
     * flagged on top. A non-modal dialog gets a WindowListenerStub instead.
     */
    private void registerCloseListener() {
        int[] markers = FlowMarkers.current();
        if (markers == null && isModal()) {
            setOnTop(true);
            return;
        }
        addWindowListener(new WindowListenerStub(this));
    }

    public void setVisible(final boolean visible) {
        super.setVisible(visible);
    }

    /**
     * When FlowMarkers.current() returns null, the Swing modality is set first. Passing false then
     * returns without touching the on-top flag, so a dialog that was on top stays on top; passing
     * true also sets on-top. When FlowMarkers.current() is non-null, only the on-top flag follows
     * the argument.
     */
    public void setModal(boolean modal) {
        int[] markers = FlowMarkers.current();
        if (markers == null) {
            super.setModal(modal);
            if (!modal)
                return;
            modal = true;
        }
        setOnTop(modal);
    }

    @Override
    public void setOnTop(final boolean onTopEnabled) {
        // The old value is captured so listeners receive both values. Swing's boolean
        // firePropertyChange sends no event when the old and new values are equal.
        final boolean old = this.onTopEnabled;
        this.onTopEnabled = onTopEnabled;
        firePropertyChange("tws_ontop", old, this.onTopEnabled);
    }

    /**
     * In AWT, setVisible(true) reaches this method through the show path. A modal dialog is
     * therefore checked for the event thread, and StringUtils.prepare runs before the call to
     * super.show(), which blocks.
     */
    @Override
    public void show() {
        int[] markers = FlowMarkers.current();
        if (markers == null && isModal()) {
            checkEventThread();
            StringUtils.prepare();
        }
        super.show();
    }

    /**
     * Off the event dispatch thread, this reports through ProgramUtils.assertFailed instead of
     * throwing, so the caller continues according to what that method does.
     */
    public static void checkEventThread() {
        if (!SwingUtilities.isEventDispatchThread())
            ProgramUtils.assertFailed("this method should be called only from event dispatcher thread");
    }
}
