package obtator.jauthentication;

import obtator.jconnection.AbstractSocketConnection;
import obtator.jconnection.ApiConnection;

/**
 * Pushes the controller's current session to its connection.
 */
class ConnectionUpdateRunnable implements Runnable {

    final AuthController controller;

    ConnectionUpdateRunnable(AuthController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        int eventType;
        eventType = AuthMessageBase.getProtocolFlags();
        AbstractSocketConnection connection = controller.connection;
        // Only ApiConnection instances are updated; other connection types are
        // left alone.
        if (!(connection instanceof ApiConnection)) {
            return;
        }

        connection = controller.connection;

        ((ApiConnection)connection).update(controller.getSession());
    }
}
