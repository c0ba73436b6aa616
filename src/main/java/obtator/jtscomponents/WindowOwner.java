/*
 * Lets callers find the window on screen and check for login.
 */
package obtator.jtscomponents;

import java.awt.Window;

/**
 * A window that may show its content in another window.
 */
public interface WindowOwner {
    /** The window on screen for this owner. */
    Window getActiveWindow();

    boolean isLoginWindow();
}
