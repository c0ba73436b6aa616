/*
 * Task that disconnects the controller's connection for its current session, with the
 * DISCONNECT_BY_DESIGN reason. It then tells JtsSettings that the held user has disconnected.
 */
package obtator.jauthentication;

import obtator.jconnection.DisconnectReason;
import obtator.jclient.login.UserCredentials;
import obtator.jsetting.JtsSettings;

class DisconnectRunnable implements Runnable {

    final AuthController controller;

    DisconnectRunnable(AuthController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        // The disconnect always runs first, even when the controller holds no credentials; the
        // settings notice follows only when credentials exist.
        controller.connection.disconnect(controller.getSession(), DisconnectReason.DISCONNECT_BY_DESIGN);
        UserCredentials credentials = controller.credentials;
        // The settings notice is skipped when no credentials are held.
        if (credentials != null) {
            JtsSettings.onUserDisconnected(credentials.getUserId());
        }
    }
}
