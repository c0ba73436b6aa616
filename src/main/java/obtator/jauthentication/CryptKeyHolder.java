/*
 * Receives each parsed NS message by kind, and exposes the session status and the read and write
 * key handlers. onUnhandled has an empty default, so implementers may leave it out.
 */
package obtator.jauthentication;

import obtator.jauthentication.crypt.AuthHandler;

public interface CryptKeyHolder
{

    int getStatus();

    AuthHandler getReadKey();

    AuthHandler getWriteKey();

    void onRedirect(NsMessageData message);

    void onIdle();

    void onBackupHost(NsMessageData message);

    void onConnectResponse(NsMessageData message);

    void onFixStart(NsMessageData message);

    void onMiscUrlResponse(NsMessageData message);

    void onPublishStResponse(NsMessageData message);

    void onTestRequest(NsMessageData message);

    void onSecureConnectionStart(NsMessageData securemessage);

    void onSecureMessage(NsMessageData securemessage);

    void onAuthStart(NsMessageData securemessage);

    void onUnknownMessage(NsMessageData securemessage);

    void onErrorResponse(NsMessageData securemessage);

    void onSecureError(NsMessageData securemessage);

    default void onUnhandled(NsMessageData securemessage) {

    }

}
