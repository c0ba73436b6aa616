/*
 * Receives the outcome of an authentication step: a request message to send, a cancel, a status,
 * an error, a retry or completion.
 */
package obtator.jauthentication;

public interface AuthCallback
{

    void onMessage(int connectionId, AuthMessage requestMessage);
    
    void onCancel();
    
    void onStatus(int connectionId);
    
    void onError(int errorId, String errorMessage);
    
    void onRetry(int tokenTypeId);
    
    void onComplete(int tokenTypeId);
}
