/*
 * Contract for showing a message relative to a window with a callback, and for decorating a
 * window.
 */
package obtator.jtscomponents.plaf;

import java.awt.Window;

public interface WindowHelper {
    void showMessage(Window ancestor, String message, Runnable callback);
    void decorate(Window window);
}
