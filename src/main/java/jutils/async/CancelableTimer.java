/*
 * Wraps another TaskScheduler, forwarding every schedule, purge and cancel call unchanged while
 * remembering whether cancel() was called on this wrapper. The name-based constructors get the
 * delegate from the ServerBridgeFactory bridge through createAsyncTask, passing the name and a
 * daemon flag, and the one-argument form always passes false. Timing rules, and what happens to
 * tasks after cancellation, belong to the delegate.
 */
package jutils.async;

import java.util.Date;
import java.util.TimerTask;

import obtator.iserver.ServerBridgeFactory;
import obtator.jutils.StringUtils;

public class CancelableTimer implements TaskScheduler
{
    private final TaskScheduler delegate;
    /**
     * Set only by cancel() and never reset, so isCancelled() reports cancellation made through
     * this wrapper, not cancellation made directly on the delegate.
     */
    private boolean cancelled;

    public CancelableTimer(String name)
    {
        this(ServerBridgeFactory.getBridge().createAsyncTask(name, false));
        if (StringUtils.getState() == null) {
            CallbackTimerTask.setConfig(new String[3]);
        }
    }

    public CancelableTimer(String name, boolean isDeamon)
    {
        this(ServerBridgeFactory.getBridge().createAsyncTask(name, isDeamon));
        if (CallbackTimerTask.getConfig() == null) {
            StringUtils.setState(new String[5]);
        }
    }

    public CancelableTimer(TaskScheduler delegate)
    {
        this.delegate = delegate;
    }

    public static void cancel(CancelableTimer toCancel)
    {
        if(CallbackTimerTask.getConfig() == null || toCancel != null) {
            toCancel.cancel();
        }
    }

    public static void cancel(TimerTask toCancel)
    {
        if(CallbackTimerTask.getConfig() == null || toCancel != null) {
            // For a CallbackTimerTask argument, this cancel() runs its callback before the task is
            // cancelled.
            toCancel.cancel();
        }
    }

    @Override
    public int purge()
    {
        return delegate.purge();
    }

    @Override
    public void cancel()
    {
        delegate.cancel();
        // The flag is set after the delegate call, so if delegate.cancel() throws, isCancelled()
        // stays false.
        cancelled = true;
    }

    public boolean isCancelled()
    {
        return cancelled;
    }

    /**
     * Contract: task will be executed once.
     */
    @Override
    public void schedule(CallbackTimerTask task, Date time)
    {
        delegate.schedule(task, time);
    }

    /**
     * Contract: task will be executed once.
     */
    @Override
    public void schedule(CallbackTimerTask task, long delay)
    {
        delegate.schedule(task, delay);
    }

    /**
     * Contract: task will be executed repeatedly.
     */
    @Override
    public void schedule(CallbackTimerTask task, long delay, long period)
    {
        delegate.schedule(task, delay, period);
    }

    /**
     * Contract: task[event] will be executed repeatedly.
     */
    @Override
    public void schedule(CallbackTimerTask task, Date firstTime, long period)
    {
        delegate.schedule(task, firstTime, period);
    }

    /**
     * Contract: task will be executed repeatedly.
     */
    @Override
    public void scheduleAtFixedRate(CallbackTimerTask task, Date firstTime, long period)
    {
        // Fixed-rate and fixed-delay variants are forwarded separately so the delegate can keep
        // their different timing.
        delegate.scheduleAtFixedRate(task, firstTime, period);
    }

    /**
     * Contract: task will be executed repeatedly.
     */
    @Override
    public void scheduleAtFixedRate(CallbackTimerTask task, long delay, long period)
    {
        delegate.scheduleAtFixedRate(task, delay, period);
    }

}
