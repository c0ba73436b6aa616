/*
 * The button half of the pin pairing: a press copies the button's selection into the window's
 * on-top state.
 */
package obtator.trader.common;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import obtator.jtscomponents.OnTopWindow;

/**
 * Puts the window on top, or takes it off, as the pin button is pressed.
 */
class PinActionListener implements ActionListener {

    private final PinToggleButton button;
    private final Window window;

    PinActionListener(final PinToggleButton button, final Window window) {
        this.button = button;
        this.window = window;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        ((OnTopWindow) window).setOnTop(button.isSelected());
    }
}
