/*
 * Registered on a window so that outside changes to its on-top state are reflected in the pin
 * button.
 */
package obtator.trader.common;

import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import obtator.jtscomponents.OnTopWindow;

/**
 * Keeps the pin button in step when the window's on-top state changes elsewhere.
 */
class OnTopPropertyListener implements PropertyChangeListener {

    private final PinToggleButton button;
    private final Window window;

    OnTopPropertyListener(final PinToggleButton button, final Window window) {
        this.button = button;
        this.window = window;
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        // Ignores the event's values and reads the window's current state instead; the window must
        // implement OnTopWindow, or the cast fails here.
        button.setSelected(((OnTopWindow) window).onTop());
    }
}
