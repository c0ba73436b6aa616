/*
 * Names the connection features a session can be asked about through the isFeatureEnabled and
 * supportsFeature methods of LoginSession.
 */
package obtator.jclient.login;

public interface ICcpConnectionFeatureProvider {

    /**
     * Connection features a session can hold. AbstractApplicationContext keeps them in a set that is
     * cleared on reset.
     */
    public enum CcpConnectionFeature {
        SIGNPPR(),
        TST(),
        NOFIXSIG(),
        ONELOGON(),
        NONBRSTOP();
    }
}
