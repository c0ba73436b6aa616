/*
 * Heartbeat message whose body is the base encoding, then the payload string and a semicolon.
 * isEnabled reports false, and getExtraFields supplies "MISC".
 */
package obtator.jauthentication;

public class NsHeartBeatRequest extends NsMessage {
   private final String payload;

   @Override
   public boolean isEnabled() {
      return false;
   }

   /**
    * The payload is appended as given; a null is written as "null".
    */
   public NsHeartBeatRequest(String percentage, int version) {
      super(NsMessageType.NS_HEART_BEAT, version);
      this.payload = percentage;
   }

   @Override
   protected String getExtraFields() {
      return "MISC";
   }

   @Override
   public String encode() {
      StringBuilder body = new StringBuilder(super.encode());
      body.append(this.payload);
      body.append(';');
      return body.toString();
   }

   @Override
   public String toString() {
      return this.encode();
   }
}
