package obtator.jutils;

import java.awt.Cursor;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import obtator.jutils.thread.Snoozer2;

/**
 * Shows the wait cursor on the active window for a given number of seconds, then restores the previous cursor.
 */
class WaitCursorTask implements Runnable {

    final int seconds;

    /**
     * @param seconds  the number of seconds to display the hour glass before resetting it
      */
    WaitCursorTask(int seconds) {
        this.seconds = seconds;
    }

    @Override
    public void run() {
        // Start the Hour Glass...
        final Window w = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        if (w == null) return; // no active window

        // Captured before the wait cursor replaces it, so the previous cursor can be put back.
        final Cursor oldCursor = w.getCursor();
        w.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // Seconds are converted to milliseconds for the snooze.
        Snoozer2.snoozeRepeatedly(seconds * 1000, new CursorRestorer(this, w, oldCursor));
    }

}
