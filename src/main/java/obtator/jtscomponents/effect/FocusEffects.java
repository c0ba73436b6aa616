/*
 * Shows an effect from the UIManager's "FloatingFocus.effectFactory" over a component's root
 * layered pane while that component holds focus, and takes it away when focus leaves. One shared
 * focus listener drives it. focusGained calls show, which builds a fresh effect and records it in
 * the component's client properties. focusLost and uninstall call hide, which clears that record
 * and resets the effect. A painter stored by setFocusPainter is read back through getFocusPainter
 * by other code in this package.
 */
package obtator.jtscomponents.effect;

import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Shows the effect built by "FloatingFocus.effectFactory" around a component while it has focus.
 */
public final class FocusEffects {
    private static final String PAINTER_KEY = "FloatingFocus.painter";
    private static final String EFFECT_KEY = "FloatingFocus.effect";

    /**
     * One stateless instance serves every component, so the removeFocusListener in uninstall finds
     * the same object that install added.
     */
    private static final FocusListener LISTENER = new FocusAdapter() {
        @Override
        public void focusGained(FocusEvent e) {
            show(e.getComponent());
        }

        @Override
        public void focusLost(FocusEvent e) {
            hide(e.getComponent());
        }
    };

    private FocusEffects() {
    }

    public static FocusListener focusListener() {
        return LISTENER;
    }

    public static void install(JComponent c) {
        c.addFocusListener(LISTENER);
    }

    public static void uninstall(JComponent c) {
        c.removeFocusListener(LISTENER);
        // Hiding here means a component that loses its UI while focused leaves no effect behind in
        // the layered pane.
        hide(c);
    }

    public static void setFocusPainter(JComponent c, FocusPainter painter) {
        c.putClientProperty(PAINTER_KEY, painter);
    }

    static FocusPainter getFocusPainter(Component c) {
        // Returns null for a component that is not a JComponent and for one with no painter set.
        // The cast throws ClassCastException if anything other than a FocusPainter sits under the
        // key.
        return c instanceof JComponent ? (FocusPainter) ((JComponent) c).getClientProperty(PAINTER_KEY) : null;
    }

    private static void show(Component c) {
        JRootPane root = SwingUtilities.getRootPane(c);
        Object factory = UIManager.get("FloatingFocus.effectFactory");
        // Does nothing when the component is not yet in a root pane, is not a JComponent, or the
        // UIManager holds no EffectSource under the key.
        if (root == null || !(c instanceof JComponent) || !(factory instanceof EffectSource)) {
            return;
        }
        // Hiding first means a second focusGained with no focusLost in between resets the earlier
        // effect instead of leaving two attached.
        hide(c);
        Effect effect = ((EffectSource) factory).createEffect();
        effect.attach(c, root.getLayeredPane());
        ((JComponent) c).putClientProperty(EFFECT_KEY, effect);
    }

    private static void hide(Component c) {
        if (c instanceof JComponent) {
            Object effect = ((JComponent) c).getClientProperty(EFFECT_KEY);
            ((JComponent) c).putClientProperty(EFFECT_KEY, null);
            if (effect instanceof Effect) {
                ((Effect) effect).reset();
            }
        }
    }
}
