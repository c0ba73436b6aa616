/*
 * Receives an AuthRequest together with a token id and an AuthToken.
 */
package obtator.jauthentication;

@FunctionalInterface
public interface PacketCallback
{
    void onPacket(AuthRequest authRequest, int tokenId, AuthToken token);
}
