/*
 * Misc-URLs request fixed at version 51 that adds no fields beyond the base encoding; extra fields
 * are "MISC".
 */
package obtator.jauthentication;

public class NsMiscUrlsRequest extends NsMessage {
   @Override
   public boolean isEnabled() {
      return false;
   }

   public NsMiscUrlsRequest() {
      super(NsMessageType.NS_MISC_URLS_REQUEST, 51);
   }

   @Override
   protected String getExtraFields() {
      return "MISC";
   }
}
