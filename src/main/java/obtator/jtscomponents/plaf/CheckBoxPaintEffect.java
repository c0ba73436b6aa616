/*
 * Lets effect painting redraw a check box by delegating straight to the owning
 * LauncherCheckBoxUI's paint method.
 */
package obtator.jtscomponents.plaf;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JComponent;

import obtator.jtscomponents.effect.BasePainter;

/**
 * Check box paint effect.
 */
class CheckBoxPaintEffect extends BasePainter {

    final LauncherCheckBoxUI ui;

    CheckBoxPaintEffect(LauncherCheckBoxUI ui) {
        super();
        this.ui = ui;
    }

    @Override
    public void paintEffect(Graphics g, Component c) {
        // Throws ClassCastException if the component is not a JComponent.
        ui.paint(g, (JComponent) c);
    }
}
