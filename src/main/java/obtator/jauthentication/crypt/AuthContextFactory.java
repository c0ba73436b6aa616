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
   * The key is a fresh random value of 256 bits; the generator is a random 1024-bit value raised
   * from it, so both change with every context.
   */
  public static AuthContext newAuthContext(int keyLength, boolean fresh)
  {
    BigInteger key = new BigInteger(256, RANDOM);
    BigInteger prime = BigInteger.probablePrime(1024, RANDOM);
    BigInteger generator = BigInteger.TWO.modPow(key, prime);
    return new AuthContext(keyLength, key, generator);
  }
}
