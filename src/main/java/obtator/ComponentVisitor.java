/*
 * Visits components during a traversal and hands each one to processComponent with the depth fixed
 * at construction and null as the last argument. When EntryPoint's key is set, components that
 * ComponentHelper.isFontProtected reports are skipped.
 */
package obtator;

import java.awt.Component;

import obtator.trader.common.ComponentHelper;
import obtator.trader.common.traverse.AbstractComponentVisitor;
import obtator.trader.common.traverse.TraversalStrategy;

class ComponentVisitor extends AbstractComponentVisitor {
    
    final int depth;
    
    ComponentVisitor(TraversalStrategy strategy, int depth) {
        super(strategy);
        this.depth = depth;
    }
    
    @Override
    public void visit(Component component) {
        String key = EnvironmentVerifier.EntryPoint.getKey();
        Component c = component;
        if (key != null) {
            if (ComponentHelper.isFontProtected(c)) {
                return;
            }
            c = component;
        }
        processComponent(c, depth, null);
    }
}
