/*
 * Takes copies of a slice of the payload and of the nonce at construction, so later changes to the
 * caller's arrays do not reach it.
 */
package obtator.jauthentication.crypt;

import java.util.Arrays;

/**
 * Copy of one secure message with its nonce and the time it was recorded.
 */
final class TimestampedPayload
{
  /**
   * Set when the object is created, in milliseconds since the epoch.
   */
  private final long timestamp = System.currentTimeMillis();
  private final byte[] payload;
  private final byte[] nonce;

  TimestampedPayload(byte[] payload, int offset, int length, byte[] nonce)
  {
    // Copies length bytes starting at offset; offset 4 and length 10 copy bytes 4 to 13.
    this.payload = Arrays.copyOfRange(payload, offset, offset + length);
    this.nonce = nonce == null ? null : nonce.clone();
  }

  long getTimestamp()
  {
    return timestamp;
  }

  byte[] getNonce()
  {
    return nonce;
  }

  byte[] getPayload()
  {
    return payload;
  }
}
