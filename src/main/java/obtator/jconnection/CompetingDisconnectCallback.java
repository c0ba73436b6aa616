/*
 * Fuse callback that, when fired, disconnects the controller with the stored reason code and text,
 * or logs that the disconnect was canceled.
 */
package obtator.jconnection;

import obtator.jutils.Callback;
import obtator.jutils.FuseThread;

class CompetingDisconnectCallback implements Callback {
    final AbstractLoginConnection connectionController;
    final int reasonCode;
    final String reason;

    CompetingDisconnectCallback(AbstractLoginConnection connectionController, int reasonCode, String reason) {
        this.connectionController = connectionController;
        this.reasonCode = reasonCode;
        this.reason = reason;
    }

    @Override
    public void onFuse(FuseThread fuseThread) {
        // Checked when the fuse fires, not when the callback is built, so the disconnect can still
        // be called off in between.
        if (connectionController.shouldDisconnect()) {
            connectionController.disconnect(reasonCode, reason);
        } else {
            AbstractLoginConnection.LOG.info("Disconnect on competition is canceled");
        }
    }
}
