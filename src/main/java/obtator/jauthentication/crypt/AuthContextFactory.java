package obtator.jauthentication.crypt;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Creates the key material for a secure connect request.
 */
public final class AuthContextFactory
{
  private static final SecureRandom RANDOM = new SecureRandom();

  private AuthContextFactory()
  {
  }

  /**
   * Fresh random key material for every context: a 256-bit prime modulus and a 1024-bit
   * generator value.
   */
  public static AuthContext newAuthContext(int keyLength, boolean fresh)
  {
    return new AuthContext(keyLength, BigInteger.probablePrime(256, RANDOM), new BigInteger(1024, RANDOM));
  }
}
