/*
 * A callback is given to run on expiry and setTimeout sets its length; activate and deactivate
 * bracket the timed span and getRemainingTime reports what is left.
 */
package obtator.jauthentication;

/**
 * Login timeout tracker of one connection: paused while the user is asked for input, resumed
 * before the reply goes out.
 */
public interface AuthCallback2
{
    void setCallback(TimeoutListener callback);

    void setTimeout(long timeoutMs);

    long getRemainingTime();

    void activate();

    void pause();

    void resume();

    void deactivate();

    String describe();

    boolean isConnectionActive();
}
