/*
 * Lets effect painting redraw a radio button by delegating straight to the owning
 * LauncherRadioButtonUI's paint method.
 */
package obtator.jtscomponents.plaf;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JComponent;

import obtator.jtscomponents.effect.BasePainter;

/**
 * Radio button paint effect.
 */
class RadioButtonPaintEffect extends BasePainter {

    final LauncherRadioButtonUI ui;

    RadioButtonPaintEffect(LauncherRadioButtonUI ui) {
        super();
        this.ui = ui;
    }

    @Override
    public void paintEffect(Graphics g, Component c) {
        // Throws ClassCastException if the component is not a JComponent.
        ui.paint(g, (JComponent) c);
    }
}
