/*
 * Task that passes the controller's current session to its connection, but only when that
 * connection is an ApiConnection. Both the connection and the session are read when run executes,
 * not when the task is built.
 */
package obtator.jauthentication;

import obtator.jconnection.AbstractSocketConnection;
import obtator.jconnection.ApiConnection;

class ConnectionUpdateRunnable implements Runnable {

    final AuthController controller;

    ConnectionUpdateRunnable(AuthController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        AbstractSocketConnection connection = controller.connection;
        // Only ApiConnection instances are updated; other connection types are
        // left alone.
        if (!(connection instanceof ApiConnection)) {
            return;
        }

        ((ApiConnection)connection).update(controller.getSession());
    }
}
