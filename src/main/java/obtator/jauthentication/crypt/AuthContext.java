/*
 * Immutable holder of a key length together with a modulus and a generator. Its constructor is
 * package-private, so instances are created only inside the crypt package.
 */
package obtator.jauthentication.crypt;

import java.math.BigInteger;

/**
 * Key material offered in a secure connect request: a key of the given bit length and the
 * generator that goes with it.
 */
public class AuthContext
{
  /**
   * Stored as given; nothing here checks it against the actual bit length of the modulus.
   */
  private final int keyLength;
  private final BigInteger modulus;
  private final BigInteger generator;

  AuthContext(int keyLength, BigInteger modulus, BigInteger generator)
  {
    this.keyLength = keyLength;
    this.modulus = modulus;
    this.generator = generator;
  }

  public int getKeyLength()
  {
    return keyLength;
  }

  public BigInteger getModulus()
  {
    return modulus;
  }

  public BigInteger getGenerator()
  {
    return generator;
  }
}
