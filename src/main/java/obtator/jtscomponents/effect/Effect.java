/*
 * A transparent component floating in a JLayeredPane over a target. attach detaches any old
 * target, listens to the new one's component events, and adds itself at PALETTE_LAYER. refresh
 * then copies the target's bounds, expanded by padding. Every move, resize, show or hide of the
 * target calls refresh again. reset undoes attach, and paintComponent draws the effect and then
 * the content at the set opacity.
 */
package obtator.jtscomponents.effect;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;

/**
 * A component floating in a layered pane above its target, painting a decoration around it.
 */
public abstract class Effect extends JComponent implements ComponentListener {
    /**
     * A percentage capped at 100 when painting; it must not be negative, since AlphaComposite
     * rejects alpha below 0.
     */
    private final int opacity;
    private final Insets padding = new Insets(0, 0, 0, 0);
    private Component target;

    protected Effect(int opacity) {
        this.opacity = opacity;
        setOpaque(false);
    }

    public void setPadding(int top, int left, int bottom, int right) {
        padding.set(top, left, bottom, right);
    }

    public Component getTarget() {
        return target;
    }

    public FocusPainter getFocusPainter() {
        return FocusEffects.getFocusPainter(target);
    }

    /** Shows this effect above the target in the given layered pane. */
    void attach(Component target, JLayeredPane pane) {
        reset();
        this.target = target;
        target.addComponentListener(this);
        // Added before refresh, because refresh does nothing without a parent.
        pane.add(this, JLayeredPane.PALETTE_LAYER);
        refresh();
    }

    /** Detaches the effect from its target and removes it from its pane. */
    public void reset() {
        if (target != null) {
            target.removeComponentListener(this);
            target = null;
        }
        Container parent = getParent();
        if (parent != null) {
            parent.remove(this);
            // Repaints the vacated area so the effect leaves no trace.
            parent.repaint(getX(), getY(), getWidth(), getHeight());
        }
    }

    /** Follows the target's bounds and repaints. */
    public void refresh() {
        Container parent = getParent();
        if (target == null || parent == null) {
            return;
        }
        // Repaints the old area before moving, so stale pixels are cleared.
        parent.repaint(getX(), getY(), getWidth(), getHeight());
        setVisible(target.isShowing());
        // Converts from the target parent's coordinates to the pane's coordinates. Example: a
        // target at (10,20) sized 100x30 with padding 2 on every side gives an effect at (8,18)
        // sized 104x34.
        Point p = SwingUtilities.convertPoint(target.getParent(), target.getLocation(), parent);
        setLocation(p.x - padding.left, p.y - padding.top);
        setSize(target.getWidth() + padding.left + padding.right, target.getHeight() + padding.top + padding.bottom);
        repaint();
    }

    public void componentChanged(ComponentEvent ce) {
        refresh();
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (target == null) {
            return;
        }
        // Works on a copy, so the composite change does not leak to the caller's graphics.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.min(100, opacity) / 100f));
        paintEffect(g2);
        paintContent(g2);
        g2.dispose();
    }

    /** Paints what is drawn over the effect; nothing by default. */
    protected void paintContent(Graphics g) {
    }

    protected abstract void paintEffect(Graphics2D g2);

    @Override
    public void componentResized(ComponentEvent e) {
        componentChanged(e);
    }

    @Override
    public void componentMoved(ComponentEvent e) {
        componentChanged(e);
    }

    @Override
    public void componentShown(ComponentEvent e) {
        componentChanged(e);
    }

    @Override
    public void componentHidden(ComponentEvent e) {
        componentChanged(e);
    }
}
