package obtator.jtscomponents.plaf;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalComboBoxUI;

import obtator.jtscomponents.effect.FocusEffects;

/**
 * Combo box UI with the floating focus effect.
 */
public class LauncherComboBoxUI extends MetalComboBoxUI {

    public static ComponentUI createUI(JComponent c) {
        return new LauncherComboBoxUI();
    }

    @Override
    public void installUI(JComponent c) {
        super.installUI(c);
        FocusEffects.install(c);
    }

    @Override
    public void uninstallUI(JComponent c) {
        super.uninstallUI(c);
        FocusEffects.uninstall(c);
    }
}
