/*
 * Enum for the state of a connection's cipher, with UNKNOWN as its only constant.
 */
package obtator.jauthentication.crypt;

/**
 * State of the secure channel of a connection; UNKNOWN until a secure connection is negotiated.
 */
public enum CipherStatus
{
  UNKNOWN
}
