/*
 * Implements TaskScheduler on one java.util.Timer whose thread is named through
 * NamedThread.decorateName, forwarding each call directly; a CallbackTimerTask can be passed
 * because it extends TimerTask. Timer rules apply: a task can be scheduled only once, and
 * scheduling after cancel() throws IllegalStateException.
 */
package jutils.async;

import java.util.Date;
import java.util.Timer;

import obtator.jutils.NamedThread;

public class TimerAdapter implements TaskScheduler
{
	private final Timer timer;

	public TimerAdapter(String name, boolean isDeamon) 
	{
		timer = new Timer(NamedThread.decorateName(name), isDeamon);
	}

	@Override
	public void cancel()
	{
		// Timer.cancel() drops queued tasks without calling their cancel(), so CallbackTimerTask
		// callbacks do not fire here.
		timer.cancel();
	}

	@Override
	public int purge()
	{
		return timer.purge();
	}

	/**
	 * Contract: task/event will be executed once.
	 */
	@Override
	public void schedule(CallbackTimerTask task, Date time)
	{
		timer.schedule(task, time);
	}

    /**
     * Contract: task/event will be executed once.
     */
    @Override
    public void schedule(CallbackTimerTask task, long time)
    {
        timer.schedule(task, time);
    }

	/**
	 * Contract: task/event will be executed repeatedly.
	 */
	@Override
	public void schedule(CallbackTimerTask task, long delay, long period)
	{
		// Fixed-delay: each run is timed from the previous run's actual start, unlike
		// scheduleAtFixedRate, which keeps to the original schedule and catches up after delays.
		timer.schedule(task, delay, period);
	}

	/**
	 * Contract: task/event will be executed repeatedly.
	 */
	@Override
	public void schedule(CallbackTimerTask task, Date time, long period)
	{
		timer.schedule(task, time, period);
	}

	/**
	 * Contract: task/event will be executed repeatedly.
	 */
	@Override
	public void scheduleAtFixedRate(CallbackTimerTask task, Date firstTime, long period) 
	{
		timer.scheduleAtFixedRate(task, firstTime, period);
	}

	/**
	 * Contract: task/event will be executed repeatedly.
	 */
	@Override
	public void scheduleAtFixedRate(CallbackTimerTask task, long delay, long period)
	{
		timer.scheduleAtFixedRate(task, delay, period);
	}

}
