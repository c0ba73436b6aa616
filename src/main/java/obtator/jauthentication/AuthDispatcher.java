/*
 * Only wraps AuthProcessState, the four states an authentication request can be in: started,
 * message sent, cancelled by the user, failed.
 */
package obtator.jauthentication;

/**
 * Holds the state of an authentication request as reported to the login window.
 */
public class AuthDispatcher
{
  /**
   * In process instance state.
   *
   */
  public static enum AuthProcessState {
     /**
      * Declaration order fixes ordinal(), so reordering changes ordinal values.
      */
     STARTED,

     MSG_IS_SENT,

     CANCELED_BY_USER,

     FAILED
  }
}
