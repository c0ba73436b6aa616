/*
 * Pairs a visitor with a root. Each traverse call then makes one full recursive walk with no depth
 * limit, and the factory method of is the only way to build a traverser.
 */
package obtator.trader.common.traverse;

import java.awt.Component;
import java.awt.Container;

/**
 * Walks a component tree depth first, handing every component to a visitor.
 */
public class ComponentTraverser {

    private final ComponentVisitor visitor;
    private final Component root;

    private ComponentTraverser(ComponentVisitor visitor, Component root) {
        this.visitor = visitor;
        this.root = root;
    }

    public static ComponentTraverser of(ComponentVisitor visitor, Component root) {
        return new ComponentTraverser(visitor, root);
    }

    public void traverse() {
        traverse(root);
    }

    private void traverse(Component c) {
        // For each component the order is: localize, then every child's whole subtree, then
        // onVisitEnd. A parent's onVisitEnd therefore runs after all its descendants are done, and
        // the recursion goes as deep as the tree.
        visitor.localize(c);
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                traverse(child);
            }
        }
        visitor.onVisitEnd(c);
    }
}
