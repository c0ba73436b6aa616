package obtator.jauthentication;

public enum AuthenticationMessageSWTK$DeliveryMethod {
   /**
    * Codes are explicit, so reordering keeps SMS at 1 and VOICE at 2.
    */
   SMS(1), VOICE(2);

   private final int m_code;

   public int code() {
      return m_code;
   }

   AuthenticationMessageSWTK$DeliveryMethod(int code) {
      m_code = code;
   }

}
