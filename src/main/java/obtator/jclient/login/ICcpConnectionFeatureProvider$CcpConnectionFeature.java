package obtator.jclient.login;

/**
 * Connection features a session can hold. AbstractApplicationContext keeps them in a set that is
 * cleared on reset.
 */
public enum ICcpConnectionFeatureProvider$CcpConnectionFeature {
    SIGNPPR(),
    TST(),
    NOFIXSIG(),
    ONELOGON(),
    NONBRSTOP();
}
