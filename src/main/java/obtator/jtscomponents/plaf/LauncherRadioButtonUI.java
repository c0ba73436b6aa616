/*
 * Radio button delegate that replaces Metal's icon with RadioIcon and shows focus through
 * FocusEffects instead of Metal's focus rectangle. installUI registers the shared focus listener
 * and stores a RadioButtonPaintEffect painter built on this UI. uninstallUI reverses both and
 * hides any effect still shown.
 */
package obtator.jtscomponents.plaf;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalRadioButtonUI;

import obtator.jtscomponents.effect.FocusEffects;

/**
 * Radio button UI with the scalable RadioIcon and the floating focus effect.
 */
public class LauncherRadioButtonUI extends MetalRadioButtonUI {
    /**
     * createUI builds a new UI for every radio button, so each button has its own icon.
     */
    private final Icon icon = new RadioIcon();

    public static ComponentUI createUI(JComponent c) {
        return new LauncherRadioButtonUI();
    }

    @Override
    public Icon getDefaultIcon() {
        return icon;
    }

    @Override
    public void installUI(JComponent c) {
        super.installUI(c);
        FocusEffects.install(c);
        FocusEffects.setFocusPainter(c, new RadioButtonPaintEffect(this));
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
