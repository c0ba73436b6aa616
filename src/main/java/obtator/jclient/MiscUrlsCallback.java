/*
 * When run, passes the credentials captured at construction to the login window's finishLogin, so
 * the login continues with the values taken before the wait.
 */
package obtator.jclient;

import obtator.jclient.login.UserCredentials;

/**
 * Runs once the URLs are in: the login window saves its settings and starts connecting.
 */
class MiscUrlsCallback implements Runnable {

    final LoginWindow owner;
    final UserCredentials credentials;

    MiscUrlsCallback(LoginWindow owner, UserCredentials credentials) {
        this.owner = owner;
        this.credentials = credentials;
    }

    @Override
    public void run() {
        owner.finishLogin(credentials);
    }
}
