/*
 * Notified through onTimeout when a timeout fires.
 */
package obtator.jauthentication;

public interface TimeoutListener
{
    void onTimeout();
}
