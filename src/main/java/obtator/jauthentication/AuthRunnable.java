/*
 * Defers one authentication query: the constructor captures the handler and the query arguments,
 * and run() passes them unchanged to owner.sendAuthQuery, so whichever thread runs this object
 * performs the query.
 */
package obtator.jauthentication;

import java.math.BigInteger;

class AuthRunnable implements Runnable
{
    final int tokenType;
    final int tokenSubtype;
    final AuthConfig challenge;
    final BigInteger nonce;
    final AuthCallback2 listener;
    final AuthenticationHandler owner;

    AuthRunnable(AuthenticationHandler owner, int type, int subtype, AuthConfig challenge, BigInteger nonce,
        AuthCallback2 listener)
    {
        this.owner = owner;
        this.tokenType = type;
        this.tokenSubtype = subtype;
        this.challenge = challenge;
        this.nonce = nonce;
        this.listener = listener;
    }

    @Override
    public void run()
    {
        owner.sendAuthQuery(tokenType, tokenSubtype, challenge, nonce, listener);
    }
}
