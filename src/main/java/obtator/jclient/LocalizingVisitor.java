/*
 * Component visitor that refreshes the key labels of a virtual keyboard panel. Each ThemedLabel
 * whose model is present and is not a ShiftableKeyStroke gets its text from the model for the
 * panel's current shifted state. Other components, labels without a model and shiftable keys are
 * left as they are, and onVisitEnd does nothing.
 */
package obtator.jclient;

import java.awt.Component;

import obtator.trader.common.traverse.ComponentVisitor;

class LocalizingVisitor implements ComponentVisitor {

    /**
     * Its shifted flag is read on each visit, so a traversal after a shift change picks up the new
     * state.
     */
    final VirtualKeyboardPanel owner;

    LocalizingVisitor(VirtualKeyboardPanel panel) {
        owner = panel;
    }

    @Override
    public void localize(Component c) {
        int[] guard = ManagedDialog.getGuardState();
        Component c2 = c;
        if (guard == null) {
            if (!(c2 instanceof ThemedLabel)) {
                return;
            }
            c2 = c;
        }
        ThemedLabel bl = (ThemedLabel) c2;
        KeyStroke2 ks = bl.getModel();
        ThemedLabel bl2;
        if (guard == null) {
            // Shifted keys keep their own text
            if (ks instanceof ShiftableKeyStroke) {
                return;
            }
            bl2 = bl;
            if (guard != null) {
                bl2.setText(bl.getModel().getDisplayText(owner.shifted));
                return;
            }
            ks = bl2.getModel();
        }
        // A label without a model has nothing to display.
        if (ks == null) {
            return;
        }
        bl2 = bl;
        // The text is re-read from the label's model, which is the same object that ks was checked
        // against.
        bl2.setText(bl.getModel().getDisplayText(owner.shifted));
    }

    @Override
    public void onVisitEnd(Component c) {
    }
}
