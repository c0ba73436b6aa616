/*
 * Fixed when an AbstractComponentVisitor is built, and read by its processComponent.
 */
package obtator.trader.common.traverse;

/**
 * Whether a component is processed before or after its children.
 */
public enum TraversalStrategy {
    PARENT_FIRST,
    CHILDREN_FIRST
}
