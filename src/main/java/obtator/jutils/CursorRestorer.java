/*
 * A Runnable that puts a saved cursor back on a window.
 */
package obtator.jutils;

import java.awt.Cursor;
import java.awt.Window;

/**
 * Puts back the cursor a WaitCursorTask replaced.
 */
class CursorRestorer implements Runnable {
    final WaitCursorTask task;
    final Window window;
    final Cursor cursor;

    CursorRestorer(WaitCursorTask task, Window window, Cursor cursor) {
        this.task = task;
        this.window = window;
        this.cursor = cursor;
    }

    @Override
    public void run() {
        // Reapplies the cursor captured at construction; running it again has the same effect.
        window.setCursor(cursor);
    }
}
