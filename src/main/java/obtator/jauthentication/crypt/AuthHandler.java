package obtator.jauthentication.crypt;

/**
 * Cipher of one direction of a secure connection (read or write key).
 */
public interface AuthHandler
{
}
