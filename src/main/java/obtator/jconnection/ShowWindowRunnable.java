/*
 * Queued by onLogin through ProgramUtils.invokeLater; it shows the reconnect dialog over the
 * owner's secondary window with a WindowConnectionListener bound to this runnable and that window.
 */
package obtator.jconnection;

import java.awt.Window;

class ShowWindowRunnable implements Runnable {

    final AbstractLoginConnection owner;

    ShowWindowRunnable(AbstractLoginConnection owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Window window = owner.getSecondaryWindow();
        WindowConnectionListener listener = new WindowConnectionListener(this, window);
        owner.showWindowWithListener(window, listener);
    }
}
