/*
 * Abstract TimerTask that can carry one Runnable, which runs synchronously inside cancel() just
 * before the TimerTask cancellation itself.
 */
package jutils.async;

import java.util.Optional;
import java.util.TimerTask;

public abstract class CallbackTimerTask extends TimerTask
{
    private Optional<Runnable> callback = Optional.empty();
    private static String[] config;
    
    static {
        if(getConfig() == null) {
            setConfig(new String[1]);
        }
    }
    public void setCallback(Runnable callback)
    {
        // Optional.of rejects null with a NullPointerException, so a callback can be replaced but
        // not cleared.
        this.callback = Optional.of(callback);
    }
    
    /**
     * Contract: fires the callback, if set.
     * Contract: cancels the task.
     */
    @Override
    public boolean cancel()
    {
        // Runs on every call, including repeat calls where super.cancel() then returns false.
        callback.ifPresent(r -> r.run());
        return super.cancel();
    }

    public static void setConfig(String[] config) {
        CallbackTimerTask.config = config;
    }

    public static String[] getConfig() {
        return config;
    }
}
