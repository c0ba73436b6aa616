/*
 * Metal combo box delegate that adds the floating focus effect on install and removes it on
 * uninstall. It can also strip the border from the arrow button.
 */
package obtator.jtscomponents.plaf;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalComboBoxUI;

import obtator.jtscomponents.effect.FocusEffects;
import obtator.jtscomponents.plaf.modern.ModernButtonUtils;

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

    /** A combo box marked "noborder" paints its value with no button border, so it fits a text row. */
    @Override
    protected JButton createArrowButton() {
        // super.installUI creates the arrow button, so the marker must already be on the combo box
        // when the UI is installed.
        JButton button = super.createArrowButton();
        // Only presence matters here: any non-null value, Boolean.FALSE included, marks the combo
        // box.
        if (comboBox.getClientProperty(ModernButtonUtils.NO_BORDER_KEY) != null) {
            button.putClientProperty(ModernButtonUtils.NO_BORDER_KEY, Boolean.TRUE);
            ModernButtonUtils.applyButtonBorder(button);
        }
        return button;
    }

    @Override
    public void uninstallUI(JComponent c) {
        super.uninstallUI(c);
        FocusEffects.uninstall(c);
    }
}
