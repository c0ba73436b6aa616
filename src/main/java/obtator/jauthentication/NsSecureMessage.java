/*
 * Secure-message body made of the base encoding, the given string and a semicolon; isEnabled
 * reports false.
 */
package obtator.jauthentication;

public class NsSecureMessage extends NsMessage {
   private String message;

   @Override
   public boolean isEnabled() {
      return false;
   }

   public NsSecureMessage(String message, int majver) {
      super(NsMessageType.NS_SECURE_MESSAGE, majver);
      this.message = message;
   }

   @Override
   public String encode() {
      StringBuilder body = new StringBuilder(super.encode());
      body.append(this.message);
      body.append(';');
      return body.toString();
   }

   @Override
   public String toString() {
      return this.encode();
   }
}
