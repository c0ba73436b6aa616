/*
 * Basic password field delegate that adds the floating focus effect unless the field carries the
 * "SUPPRESS_FOCUS_EFFECT" client property. It also puts a DeleteLineAction into the UI action map
 * under "delete-line".
 */
package obtator.jtscomponents.plaf;

import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPasswordFieldUI;

import obtator.jtscomponents.DeleteLineAction;
import obtator.jtscomponents.effect.FocusEffects;

/**
 * Password field UI with the floating focus effect and the delete-line action.
 */
public class LauncherPasswordFieldUI extends BasicPasswordFieldUI {

    public static ComponentUI createUI(JComponent c) {
        return new LauncherPasswordFieldUI();
    }

    @Override
    public void installUI(JComponent c) {
        super.installUI(c);
        // The property is checked only at install, so it must be set before the UI is installed.
        // Any non-null value suppresses the effect.
        if (c.getClientProperty("SUPPRESS_FOCUS_EFFECT") == null) {
            FocusEffects.install(c);
        }
    }

    @Override
    public void uninstallUI(JComponent c) {
        super.uninstallUI(c);
        // Removing a listener that was never added does nothing, so uninstall runs the same way
        // for suppressed fields.
        FocusEffects.uninstall(c);
    }

    @Override
    protected void installKeyboardActions() {
        super.installKeyboardActions();
        ActionMap map = SwingUtilities.getUIActionMap(getComponent());
        // getUIActionMap gives null when no UI action map is installed, and the action is then
        // skipped.
        if (map != null) {
            map.put("delete-line", new DeleteLineAction());
        }
    }
}
