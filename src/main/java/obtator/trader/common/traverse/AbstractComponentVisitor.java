/*
 * Base visitor for component trees. When ComponentTraverser drives it, a subclass's visit runs on
 * the way down, and onVisitEnd applies Dimens scaling after the children unless a subclass
 * overrides it. processComponent is a separate, depth-limited walk that a subclass starts itself.
 * It calls only onVisitEnd, before or after the children as the strategy fixed at construction
 * says.
 */
package obtator.trader.common.traverse;

import java.awt.Component;
import java.awt.Container;

import obtator.Dimens;

/**
 * A visitor that processes a component and its children, down to a depth, in the order its
 * strategy gives; processing brings a component to the UI scale unless a subclass does otherwise.
 */
public abstract class AbstractComponentVisitor implements ComponentVisitor {

    private final TraversalStrategy strategy;

    protected AbstractComponentVisitor(TraversalStrategy strategy) {
        this.strategy = strategy;
    }

    public abstract void visit(Component component);

    @Override
    public void localize(Component c) {
        // localize only forwards to visit, so under ComponentTraverser each component's visit runs
        // before any of its children are reached.
        visit(c);
    }

    /** Brings the component and its children to the UI scale. */
    @Override
    public void onVisitEnd(Component c) {
        Dimens.applyTo(c);
    }

    /**
     * Calls onVisitEnd for the component and its children down to depth levels; parent is the
     * container the component was reached from, null at the top.
     */
    protected void processComponent(Component c, int depth, Container parent) {
        if (strategy == TraversalStrategy.PARENT_FIRST) {
            onVisitEnd(c);
        }
        // depth counts levels below c. Depth 0 handles only c, depth 1 adds its direct children,
        // and a negative depth acts like 0.
        if (depth > 0 && c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                processComponent(child, depth - 1, (Container) c);
            }
        }
        if (strategy == TraversalStrategy.CHILDREN_FIRST) {
            onVisitEnd(c);
        }
    }
}
