/*
 * Builds the secure-connect body from an AuthContext: a key version of 0, the value from
 * zeroIfEqual, and then the context's modulus and generator, each written as Base64 of a
 * fixed-size byte array.
 */
package obtator.jauthentication;

import java.math.BigInteger;
import obtator.jauthentication.crypt.AuthContext;

public class NsSecureConnect extends NsMessage {
   private final int protocolVersion;
   private final BigInteger publicKey;
   private final BigInteger sharedKey;

   @Override
   public boolean isEnabled() {
      return false;
   }

   @Override
   public int getMinorVersion() {
      return this.protocolVersion;
   }

   public NsSecureConnect(int major, int minVersion, int version, AuthContext authContext) {
      super(NsMessageType.NS_SECURE_CONNECT, major);
      this.protocolVersion = zeroIfEqual(minVersion, major);
      this.publicKey = authContext.getModulus();
      this.sharedKey = authContext.getGenerator();
   }

   @Override
   public String encode() {
      StringBuilder body = new StringBuilder(super.encode());
      body.append(this.keyVersion());
      body.append(';');
      body.append(this.protocolVersion);
      body.append(';');
      // The modulus bytes are resized to 32 before Base64 encoding.
      body.append(StringCodec.toBase64(StringCodec.resizeArray(this.publicKey.toByteArray(), 32)));
      body.append(';');
      // BigInteger.toByteArray can add a leading sign byte, so the generator passes through
      // stripLeadingZero before it is resized to 128 bytes.
      body.append(StringCodec.toBase64(StringCodec.resizeArray(StringCodec.stripLeadingZero(this.sharedKey.toByteArray()), 128)));
      body.append(';');
      return body.toString();
   }

   private int keyVersion() {
      return 0;
   }

   @Override
   public String toString() {
      return this.encode();
   }
}
