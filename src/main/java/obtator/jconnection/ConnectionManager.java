/*
 * Two names for the same lookup. Each calls AuthSessionFactory.getCurrent, which never creates a
 * session.
 */
package obtator.jconnection;

/**
 * Where the rest of the program finds the logged-in session; null before a login made one.
 */
public final class ConnectionManager {

    private ConnectionManager() {
    }

    public static AuthSession getSession() {
        return AuthSessionFactory.getCurrent();
    }

    public static AuthSession getAuthSession() {
        return AuthSessionFactory.getCurrent();
    }
}
