/*
 * Gives access to the AWT window that shows an object's content.
 */
package feature.search.recorder;

import java.awt.Window;

/**
 * Something shown in a window.
 */
public interface WindowSource {

    Window getWindow();
}
