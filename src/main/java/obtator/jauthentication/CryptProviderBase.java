/*
 * Caches one AuthContext and returns it from createCipher when the requested key length matches.
 * Otherwise it creates a replacement through AuthContextFactory and caches it in place of the old
 * one.
 */
package obtator.jauthentication;

import obtator.jauthentication.crypt.AuthContext;
import obtator.jauthentication.crypt.AuthContextFactory;

public abstract class CryptProviderBase implements AuthListener {
    private AuthContext cryptKey;

    /**
     * Returns the cached context if its key length matches; otherwise creates a new one
     * when force is set, or returns null.
     */
    @Override
    public AuthContext createCipher(int len, boolean force) {
        int mode;
        mode = AuthMessageBase.getMode();
        AuthContext result = cryptKey;
        int lengthOrFlag;
        // With mode 0 and nothing cached, the force flag decides the outcome: without force null
        // is returned, with force a new context of length len is built. For example, with a cached
        // length of 16, len 16 returns the cache, while len 32 with force false returns null.
        if (mode == 0 && cryptKey == null) {
            lengthOrFlag = (force ? 1 : 0);
        } else {
            lengthOrFlag = cryptKey.getKeyLength();
            if (mode == 0) {
                if (lengthOrFlag == len) {
                    return result;
                }
                lengthOrFlag = (force ? 1 : 0);
            }
        }
        if (mode == 0) {
            if (lengthOrFlag == 0) {
                return null;
            }
            lengthOrFlag = len;
        }
        // The new context replaces the cache, so a later call with the same len gets it back
        // without creating another.
        result = AuthContextFactory.newAuthContext(lengthOrFlag, true);
        cryptKey = result;

        return result;
    }

}
