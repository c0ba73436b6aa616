/*
 * Declares DeliveryMethod, whose constants each carry an integer code returned by code(). Since 1
 * and 2 are separate bits, both methods together combine to 3.
 */
package obtator.jauthentication;

/**
 * Second-factor code delivery choices (bit mask values).
 */
public class AuthenticationMessageSWTK
{
  public static enum DeliveryMethod {
     /**
      * Codes are explicit, so reordering keeps SMS at 1 and VOICE at 2.
      */
     SMS(1), VOICE(2);

     private final int m_code;

     public int code() {
        return m_code;
     }

     DeliveryMethod(int code) {
        m_code = code;
     }

  }
}
