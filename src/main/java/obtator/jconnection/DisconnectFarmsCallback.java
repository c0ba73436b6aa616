/*
 * Fuse callback that logs the competing-session disconnect with its context and tells the current
 * auth session to drop all farms.
 */
package obtator.jconnection;

import obtator.jutils.Callback;
import obtator.jutils.FuseThread;

class DisconnectFarmsCallback implements Callback {
    final AbstractLoginConnection connectionController;
    final String context;

    DisconnectFarmsCallback(AbstractLoginConnection connectionController, String context) {
        this.connectionController = connectionController;
        this.context = context;
    }

    @Override
    public void onFuse(FuseThread fuseThread) {
        AuthSession controller = connectionController.getAuthState();
        AbstractLoginConnection.LOG.info("Disconnect all farms due to competing session [control={},context={}].", Boolean.valueOf(controller != null), context);
        // With no auth state, only the log line is written and nothing is disconnected.
        if (controller != null) {
            controller.disconnectAllFarms();
        }
    }
}
