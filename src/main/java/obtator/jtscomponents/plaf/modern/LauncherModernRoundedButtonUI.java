/*
 * A rounded button UI that turns rollover on when it is installed.
 */
package obtator.jtscomponents.plaf.modern;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * The rounded button UI of the launcher, installed for buttons and toggle buttons.
 */
public class LauncherModernRoundedButtonUI extends AbstractModernRoundedButtonUI {

    /**
     * Swing's UIManager looks up this static factory, and each component gets its own instance.
     */
    public static ComponentUI createUI(JComponent c) {
        return new LauncherModernRoundedButtonUI();
    }

    /** Hover painting needs rollover events. */
    @Override
    public void installEffects(JComponent c) {
        ((AbstractButton) c).setRolloverEnabled(true);
    }

    /**
     * Rollover stays enabled when the UI is removed.
     */
    @Override
    public void uninstallEffects(JComponent c) {
    }
}
