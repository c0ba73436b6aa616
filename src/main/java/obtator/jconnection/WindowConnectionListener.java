/*
 * Connection listener bound to one window that restarts the login window's reconnect flow, or
 * terminates the session through the runnable's owner on close.
 */
package obtator.jconnection;

import java.awt.Window;

import obtator.jclient.BaseLoginWindow;
import obtator.jtscomponents.BackgroundPainter;

class WindowConnectionListener implements ConnectionListener {
    final Window window;
    final ShowWindowRunnable sessionController;

    WindowConnectionListener(ShowWindowRunnable sessionController, Window window) {
        this.sessionController = sessionController;
        this.window = window;
    }

    @Override
    public void onReconnect() {
        Window p = this.window;
        // Unwrap the real window when it is wrapped by a painter component
        if (p instanceof BackgroundPainter) {
            p = ((BackgroundPainter) p).getWindow();
        }
        // Only a login window, found directly or after unwrapping, is told to prepare and then
        // start reconnecting; other windows are left alone.
        if (p instanceof BaseLoginWindow) {
            ((BaseLoginWindow) p).prepareReconnect();
            ((BaseLoginWindow) p).startReconnect();
        }
    }

    @Override
    public void onClose() {
        AbstractLoginConnection.LOG.info("Demo user is not allocated: terminate current session");
        // The stored window is passed on as given, not the unwrapped one.
        sessionController.owner.terminate(window);
    }
}
