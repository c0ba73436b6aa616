/*
 * Walks the container tree again on every call and returns its buttons depth-first in child order.
 * Later additions or removals are seen at once, and each call costs a full walk.
 */
package obtator.jtscomponents;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;

/**
 * The buttons inside a container, nested ones included, in layout order; read at each call.
 */
class ButtonList implements ButtonSource {
    private final Container container;

    ButtonList(Container container) {
        this.container = container;
    }

    @Override
    public int getButtonCount() {
        return collect(container, new ArrayList<>()).size();
    }

    @Override
    public AbstractButton getButton(int n) {
        // An n outside 0 to count-1 throws IndexOutOfBoundsException from the list.
        return collect(container, new ArrayList<>()).get(n);
    }

    private static List<AbstractButton> collect(Container parent, List<AbstractButton> result) {
        for (Component c : parent.getComponents()) {
            // Buttons are matched before the Container branch, so components nested inside a
            // button are never searched.
            if (c instanceof AbstractButton) {
                result.add((AbstractButton) c);
            } else if (c instanceof Container) {
                collect((Container) c, result);
            }
        }
        return result;
    }
}
