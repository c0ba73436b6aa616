/*
 * The two callbacks a walk makes per component; ComponentTraverser fixes their order and
 * AbstractComponentVisitor supplies the defaults.
 */
package obtator.trader.common.traverse;

import java.awt.Component;

/**
 * Called for each component of a tree: localize on the way down, onVisitEnd after its children.
 */
public interface ComponentVisitor {

    void localize(Component c);

    void onVisitEnd(Component c);
}
