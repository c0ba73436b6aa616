/*
 * Draws an antialiased 2px ring in the ModernButtonfocus.highlight color around JButtons, using
 * the arc RoundedButtonBorder gives for the button size.
 */
package obtator.jtscomponents.plaf.modern;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.UIManager;

import obtator.jtscomponents.effect.BasePainter;

/** Paints a focus ring around a rounded button */
class FocusRingPainter extends BasePainter {
    private ModernUIUtils.ButtonSize buttonSize;
    private static final int RING_INSET = 2;
    private static final int RING_STROKE = 2;
    final AbstractModernRoundedButtonUI owner;
    public FocusRingPainter(final AbstractModernRoundedButtonUI owner, JComponent component) {
        this.owner = owner;
        // The size is read once here, so later ButtonSize changes do not reach the ring.
        buttonSize = ModernButtonUtils.getButtonSize(component);
    }

    @Override public void paint(final Graphics graphics, final Component c) {
        if (!(c instanceof JButton)) {
            return;
        }
        Graphics2D g2d = (Graphics2D)graphics;
        g2d.setStroke(new BasicStroke(RING_STROKE));
        g2d.setColor(UIManager.getColor("ModernButtonfocus.highlight"));

        int arc = RoundedButtonBorder.getRoundedArc(buttonSize,c);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // The ring is shrunk by RING_INSET: a 100x30 paint size gives a 98x28 rectangle at the
        // origin.
        g2d.drawRoundRect(0, 0, getPaintSize(c).width  - RING_INSET, getPaintSize(c).height - RING_INSET, arc, arc);
    }
}
