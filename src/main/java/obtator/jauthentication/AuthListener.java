/*
 * Receives each step of an interactive login: start, status, prompts, errors, retries, cancels,
 * timeouts, progress and session setup, plus primary and secondary text. It also answers queries
 * about current state, such as the locked, secure, read-only and soft-token modes and the texts
 * being shown. Because it extends AuthContext2, any implementer must also create ciphers and
 * report readiness, so one object serves as both the event sink and the connection context.
 */
package obtator.jauthentication;

import java.util.Date;

import obtator.jclient.BeeUser;
import obtator.jclient.login.UserCredentials;

public interface AuthListener extends AuthContext2
{
    void onStart();
    void onStatus(int connectionId);
    void onCredentials(UserCredentials credentials);
    /**
     * Overloaded with the three-argument onMessage below; only the extra int argument selects that
     * one, so a call with just a String resolves here.
     */
    void onMessage(int connectionId, String key);
    void onError(int connectionId, AuthErrorCode errorCode);
    /**
     * Same as onError, but also supplies an IconProvider for the error display.
     */
    void onErrorWithIcon(int connectionId, AuthErrorCode errorCode, IconProvider icon);
    void onMessage(int connectionId, String message, int key);
    void onRetry(int connectionId);
    void onCancel(int connectionId);
    void onTimeout(int connectionId);
    void onDone();
    void onReset();
    void onProgress(int connectionId);
    void onAttempt(int connectionId);
    void onChallenge(int connectionId);
    void onResend(int connectionId);
    void onTimeoutSet(long timeout);
    void onSecureMessage(int connectionId, String message);
    void onProgressListener(ProgressListener listener);
    void onSession(int connectionId, ProgressListener listener, String userName, Date date, AuthCallback2 authCallback2, boolean readOnly, String tokenType);
    void onTimeoutMessage(int connectionId, AuthCallback2 authCallback2, String message);
    void onTimeoutAlert(int connectionId, AuthCallback2 authCallback2, String message);
    void onRunnable(Runnable signal, AuthCallback2 authCallback2);
    void onInterval(int connectionId, AuthCallback2 authCallback2);
    void onText(String text);
    void onSecondaryText(String text);
    BeeUser getBeeUser();
    boolean isUnlocked();
    MaskedText getMaskedText();
    String getMessageText();
    boolean isSecure();
    boolean isHandshakeComplete();
    boolean isReadOnlyMode();
    boolean isSoftToken();
    void setSecured(boolean b);
    String getSecondaryText();
    void refresh();
    boolean isLocked(); 
    boolean isRetrying();
    boolean isCancelled();
    void onIndex(int authType);
    String getSecurityCode();
    void setFarmUser(String farmUser);
    void abort(int connectionId);
    void reportError(int connectionId, String message);
    void updateRemainingTime(int seconds);
    String getDescription();
    boolean isActive();
    boolean isPaperConnect();
    String getClientVersion();
    boolean isTokenPresent();
    String getClientId();
}
