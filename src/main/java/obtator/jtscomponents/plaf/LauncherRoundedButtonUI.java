/*
 * Rounded button delegate, created new for each button. setRounded switches a button between the
 * SMALL and DEFAULT ButtonSize values through the "ButtonSize" client property and then repaints
 * it.
 */
package obtator.jtscomponents.plaf;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.plaf.ButtonUI;

import obtator.jtscomponents.plaf.modern.LauncherModernRoundedButtonUI;
import obtator.jtscomponents.plaf.modern.ModernUIUtils;

/**
 * The rounded button UI for icon buttons; rounded ones get the round-sided size.
 */
public class LauncherRoundedButtonUI extends LauncherModernRoundedButtonUI {

    public static ButtonUI createUI(JComponent c) {
        return new LauncherRoundedButtonUI();
    }

    public static void setRounded(AbstractButton button, boolean rounded) {
        button.putClientProperty("ButtonSize", rounded ? ModernUIUtils.ButtonSize.SMALL : ModernUIUtils.ButtonSize.DEFAULT);
        button.repaint();
    }
}
