/*
 * Callbacks for the two answers: reconnect using SSL, or abandon the log-in.
 */
package jclient;

/**
 * The user's answer to the need-SSL prompt.
 */
public interface LoginEventListener
{
    void onUserReconnectWithSsl();

    void onUserTerminateLogin();
}
