package obtator.jauthentication;

/**
 * In process instance state.
 *
 */
public enum AuthDispatcher$AuthProcessState {
   /**
    * Declaration order fixes ordinal(), so reordering changes ordinal values.
    */
   STARTED,

   MSG_IS_SENT,

   CANCELED_BY_USER,

   FAILED
}
