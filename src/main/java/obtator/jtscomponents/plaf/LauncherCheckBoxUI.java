/*
 * Check box delegate that replaces Metal's icon with CheckIcon and shows focus through
 * FocusEffects instead of Metal's focus rectangle. installUI registers the shared focus listener
 * and stores a CheckBoxFocusEffect painter built on this UI. uninstallUI reverses both and hides
 * any effect still shown.
 */
package obtator.jtscomponents.plaf;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalCheckBoxUI;

import obtator.jtscomponents.effect.FocusEffects;

/**
 * Check box UI with the scalable CheckIcon and the floating focus effect around the box.
 */
public class LauncherCheckBoxUI extends MetalCheckBoxUI {
    /**
     * createUI builds a new UI for every check box, so each check box has its own icon.
     */
    private final Icon icon = new CheckIcon();

    public static ComponentUI createUI(JComponent c) {
        return new LauncherCheckBoxUI();
    }

    @Override
    public Icon getDefaultIcon() {
        return icon;
    }

    @Override
    public void installUI(JComponent c) {
        super.installUI(c);
        FocusEffects.install(c);
        FocusEffects.setFocusPainter(c, new CheckBoxFocusEffect(this));
    }

    @Override
    public void uninstallUI(JComponent c) {
        super.uninstallUI(c);
        FocusEffects.uninstall(c);
        FocusEffects.setFocusPainter(c, null);
    }

    @Override
    protected void paintFocus(Graphics g, Rectangle t, java.awt.Dimension d) {
        // the focus effect shows focus
    }
}
