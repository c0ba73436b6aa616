/*
 * A connection created under the name CCP that keeps a reference to the login session it belongs
 * to.
 */
package obtator.jclient.login;

import obtator.jconnection.Connection;

/**
 * The connection to the login server a session was given; it is kept on that session.
 */
class FixedLoginConnection extends Connection {

    final LoginSession session;

    FixedLoginConnection(LoginSession session) {
        super("CCP");
        this.session = session;
    }
}
