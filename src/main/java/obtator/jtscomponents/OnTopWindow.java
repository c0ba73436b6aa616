/*
 * Window that can be pinned above others and exposes a Registry.
 */
package obtator.jtscomponents;

import obtator.trader.common.Registry;

/**
 * A window that can be pinned on top and carries its window info.
 */
public interface OnTopWindow {
    boolean onTop();

    void setOnTop(boolean onTop);

    Registry getWindowInfo();
}
