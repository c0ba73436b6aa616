/*
 * Runnable that shows the need-SSL dialog over the given window for an API connection, with a
 * listener tied back to this task so the user's answer reaches the controller.
 */
package obtator.jconnection;

import java.awt.Window;

import jclient.NeedSslDialog;


class SslDialogTask implements Runnable {
    final Window window;
    final AbstractLoginConnection connectionController;

    SslDialogTask(AbstractLoginConnection connectionController, Window window) {
        this.connectionController = connectionController;
        this.window = window;
    }

    @Override
    public void run() {
        SslDialogListener listener = new SslDialogListener(this);
        NeedSslDialog.displayDialog(window, listener, NeedSslDialog.ConnectionType.API);
    }
}
