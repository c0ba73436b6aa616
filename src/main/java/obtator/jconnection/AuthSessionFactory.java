/*
 * Lazily creates the program's single AuthSession under the class lock and marks it ready, so
 * waitForReady returns at once. getCurrent reads the same field without creating it, so it gives
 * null until getInstance has run.
 */
package obtator.jconnection;

/**
 * Makes the one AuthSession of the program.
 */
public final class AuthSessionFactory {
    private static AuthSession instance;

    private AuthSessionFactory() {
    }

    public static synchronized AuthSession getInstance() {
        if (instance == null) {
            instance = new AuthSession();
            // made with the connection, its control is initialized: a disconnect during the log-in need not wait for it
            instance.setReady(true);
        }
        return instance;
    }

    static synchronized AuthSession getCurrent() {
        return instance;
    }
}
