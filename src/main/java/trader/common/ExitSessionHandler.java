/*
 * Callback contract: the implementer ends the session and then runs notifyExit.
 */
package trader.common;

/**
 * Ends the session, then runs the given task.
 */
public interface ExitSessionHandler {

    void exitSession(Runnable notifyExit);
}
