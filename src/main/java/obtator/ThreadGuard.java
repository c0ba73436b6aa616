/*
 * A single static entry point that walks a window's component tree, parent first, with a
 * ComponentVisitor to bring it to the UI scale.
 */
package obtator;

import java.awt.Window;

import obtator.trader.common.traverse.TraversalStrategy;

/**
 * Brings a newly built window to the UI scale: its components, except font-protected ones, get the
 * scaled font.
 */
public final class ThreadGuard {

    private ThreadGuard() {
    }

    public static void register(final Window window) {
        new ComponentVisitor(TraversalStrategy.PARENT_FIRST, 0).visit(window);
    }
}
