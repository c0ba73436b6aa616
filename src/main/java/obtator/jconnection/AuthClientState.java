package obtator.jconnection;

/**
 * States of the client side of authentication.
 */
enum AuthClientState {
    /**
     * Declared in order, so ordinal() rises from INIT to DONE.
     */
    INIT,
    AUTH,
    DONE;
}
