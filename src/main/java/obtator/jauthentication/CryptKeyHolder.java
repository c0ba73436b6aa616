package obtator.jauthentication;

import obtator.jauthentication.crypt.AuthHandler;

/**
 * Receives decoded secure messages by type and exposes the key handlers. CryptConnection hands one
 * to processMessage.
 */
public interface CryptKeyHolder
{

    int getStatus();

    AuthHandler getReadKey();

    AuthHandler getWriteKey();

    void onRedirect(SecureMessage message);

    void onIdle();

    void onBackupHost(SecureMessage message);

    void onConnectResponse(SecureMessage message);

    void onFixStart(SecureMessage message);

    void onMiscUrlResponse(SecureMessage message);

    void onTestRequest(SecureMessage message);

    void onSecureConnectionStart(SecureMessage securemessage);

    void onSecureMessage(SecureMessage securemessage);

    void onAuthStart(SecureMessage securemessage);

    void onUnknownMessage(SecureMessage securemessage);

    void onErrorResponse(SecureMessage securemessage);

    void onSecureError(SecureMessage securemessage);

    /**
     * Does nothing by default, so implementers need not override it.
     */
    default void onUnhandled(SecureMessage securemessage) {

    }

}
