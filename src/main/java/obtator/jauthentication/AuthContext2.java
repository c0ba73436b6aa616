/*
 * Gives authentication code a cipher factory, the read-only client, and the cipher status,
 * authentication state and readiness of a connection, with readiness settable.
 */
package obtator.jauthentication;

import obtator.jauthentication.crypt.AuthContext;
import obtator.jauthentication.crypt.CipherStatus;
import obtator.jclient.readonly.ReadOnlyController;

public interface AuthContext2 {

    AuthContext createCipher(int protocolVersion, boolean encryptionEnabled);
    ReadOnlyController getReadOnlyClient();

    CipherStatus getCipherStatus();
    boolean isAuthenticated();
    boolean isReady();
    void setReady(boolean b);
}
