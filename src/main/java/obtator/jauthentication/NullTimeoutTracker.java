/*
 * Implements AuthCallback2 with no behaviour. The setters and state changes do nothing, the
 * remaining time is 0, and the connection reports inactive. describe returns the given description
 * followed by a fixed marker.
 */
package obtator.jauthentication;

public class NullTimeoutTracker implements AuthCallback2
{
    private final String description;

    public NullTimeoutTracker(String description)
    {
        this.description = description;
    }

    @Override
    public void setCallback(TimeoutListener callback)
    {
    }

    @Override
    public void setTimeout(long time)
    {
    }

    @Override
    public void resume()
    {
    }

    @Override
    public void pause()
    {
    }

    @Override
    public void deactivate()
    {
    }

    @Override
    public void activate()
    {
    }

    @Override
    public long getRemainingTime()
    {
        return 0;
    }

    @Override
    public String describe()
    {
        return description +"(null timeout tracker)";
    }

    @Override
    public boolean isConnectionActive()
    {
        return false;
    }
}
