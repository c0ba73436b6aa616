/*
 * Base dialog that routes showing and raising through DelegatingWindowGroup instead of calling
 * JDialog directly. setVisibleJts and toFrontJts reach the real JDialog methods through
 * internalSetVisible and internalToFront. The parent comes from
 * ComponentHelper.resolveParentWindow, and a WindowShowHandler owner is told about the dialog. A
 * ShowOnceListener is attached, and onShown runs the onVisible hook and raises modal siblings.
 * Subclasses supply buildUi, which runs from the constructor and again on each setVisible call.
 */
package obtator.jclient;

import java.awt.Window;

import javax.swing.JDialog;

import obtator.jutils.OnTopWindowListener;
import obtator.jutils.DelegatingWindowGroup;
import obtator.trader.common.BaseUICommon;
import obtator.trader.common.ComponentHelper;

public abstract class ManagedDialog extends JDialog implements IToFrontAsGroupWindow {

    private final Window ownerWindow;


    private final Runnable bringToFrontTask = new ToFrontTask(this);

    /** Null on the normal path. */
    public static int[] getGuardState() {
        return null;
    }

    public Window getOwnerWindow(){
        return ownerWindow;
    }

    /**
     * buildUi runs twice on this path, once in the delegated constructor and once here, so
     * subclass implementations must tolerate repeated calls.
     */
    public ManagedDialog(Window owner, String title, boolean modal) {
        this(owner, title, modal, BaseUICommon.WindowType.DONT_CHANGE_PARENT);
        buildUi();
    }

    public ManagedDialog(Window owner,
                         String title,
                         boolean modal,
                         BaseUICommon.WindowType windowType) {
        // buildUi runs inside this constructor, before any subclass field initialisers, so
        // subclass fields are still default-valued when it first runs.
        super(ComponentHelper.resolveParentWindow(owner, windowType),
                title,
                modal ? DEFAULT_MODALITY_TYPE : ModalityType.MODELESS);
        ownerWindow = ComponentHelper.resolveParentWindow(owner, windowType);
        registerWithOwner(windowType);
        registerListeners();
        buildUi();
    }

    /**
     * Creates a modeless, untitled dialog using WindowType.NONE to resolve the parent.
     */
    public ManagedDialog(Window parent) {
        this(parent, "", false, BaseUICommon.WindowType.NONE);
    }

    @Override
    public void setVisible(boolean visible) {
        // Showing and hiding both go to the window group, and buildUi runs again afterwards.
        DelegatingWindowGroup.INSTANCE.setVisible((IToFrontAsGroupWindow) this, visible);
        buildUi();
    }

    private void registerListeners() {
        addComponentListener(new ShowOnceListener(this));
    }

    @Override
    public final void setVisibleJts(boolean visible) {
        updateAlwaysOnTop(visible);
        internalSetVisible(visible);
    }

    /**
     * Acts only when showing: the dialog is made on-top if it is modal, or if its parent is
     * always-on-top and the dialog is not yet. Hiding never clears the flag.
     */
    private void updateAlwaysOnTop(boolean visible) {

        if (visible) {
            Window parent = (Window) getParent();
            if ((!isAlwaysOnTop() && parent != null && parent.isAlwaysOnTop())
                    || isModal()) {
                OnTopWindowListener.setDialogOnTop(this, true);
            }
        }
    }

    @Override
    public final void toFront() {
        DelegatingWindowGroup.INSTANCE.toFront((IToFrontAsGroupWindow) this);
    }

    @Override
    public final void toFrontJts() {
        DelegatingWindowGroup.bringToFront(this, bringToFrontTask);
    }

    @Override
    public void internalSetVisible(boolean visible) {
        super.setVisible(visible);
    }

    @Override
    public void internalToFront(){
        super.toFront();
    }


    /**
     * Only an owner implementing WindowShowHandler is told about the dialog; any other owner is
     * skipped.
     */
    private void registerWithOwner(BaseUICommon.WindowType windowType) {
        Window owner = getOwner();
        if (!(owner instanceof WindowShowHandler)) {
            return;
        }
        ((WindowShowHandler)getOwner()).showWindow(this, windowType);
    }

    /*package*/ final void onShown() {
        onVisible();
        bringOwnedModalsToFront(this);
    }

    /**
     * Looks one level up: from dialog D owned by frame F, it raises every modal JDialog F owns,
     * including D itself if modal. A null parent or parent without owner does nothing.
     */
    private static void bringOwnedModalsToFront(Window parent) {
        Window ancestor = parent == null ? null :
                parent.getOwner();

        Window[] ownedWindows = ancestor == null ? null :
                ancestor.getOwnedWindows();
        if (ownedWindows == null) {
            return;
        }
        for (Window window : ownedWindows) {
            if (window instanceof JDialog && ((JDialog)window).isModal()) {
                window.toFront();
            }
        }
    }

    /**
     * Empty by default; subclasses override it to react when onShown runs.
     */
    protected void onVisible() {}

    protected abstract void buildUi();
}
