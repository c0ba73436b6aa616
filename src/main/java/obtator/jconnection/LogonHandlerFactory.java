/*
 * Has a single method, so a lambda can implement it; onLogon receives the AuthSession to take
 * over.
 */
package obtator.jconnection;

/**
 * Implemented by the main program (jconnection.FixLogonHandlerFactory in its jars): it takes over
 * the session once the login is complete.
 */
public interface LogonHandlerFactory {

    void onLogon(AuthSession session);
}
