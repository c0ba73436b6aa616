package obtator.jauthentication;

import obtator.jclient.login.UserCredentials;

/**
 * Callback for incoming errors.
 */
public interface AuthErrorHandler
{
    /**
     * @return true if the client can attempt to retry authentication, otherwise false
     */
    boolean canRetry();
    /**
     * Notification of an error
     * @param errorCode the error code
     * @param errorMessage the string representation of the error
     * @param errorType indicator of error type
     */
    void onError(int errorCode, String errorMessage, int errorType);
    
    /**
     * Reports a failure by credentials rather than by code and message.
     */
    void onError(UserCredentials credentials);
}
