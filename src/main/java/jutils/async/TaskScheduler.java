/*
 * Mirrors java.util.Timer's cancel, purge and scheduling calls, but takes CallbackTimerTask
 * instead of TimerTask.
 */
package jutils.async;

import java.util.Date;

/**
 * Runs CallbackTimerTasks on a timer thread, with the scheduling calls of java.util.Timer.
 */
public interface TaskScheduler
{
    void cancel();

    int purge();

    void schedule(CallbackTimerTask task, Date time);

    void schedule(CallbackTimerTask task, long delay);

    void schedule(CallbackTimerTask task, long delay, long period);

    void schedule(CallbackTimerTask task, Date firstTime, long period);

    /**
     * Following Timer, fixed-rate runs keep to the first time and catch up after delays, while
     * schedule spaces each run from the last.
     */
    void scheduleAtFixedRate(CallbackTimerTask task, Date firstTime, long period);

    void scheduleAtFixedRate(CallbackTimerTask task, long delay, long period);
}
