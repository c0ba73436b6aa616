/*
 * Called with a request and the message that answered it.
 */
package obtator.jauthentication;

@FunctionalInterface
public interface AuthResultCallback
{
    void onResult(AuthRequest request, AuthMessage response);
}
