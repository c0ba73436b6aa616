/*
 * Wraps a shutdown callback so the registry can run or cancel it: run executes the callback once
 * and then clears it, so later runs do nothing, while cancel clears it and removes this entry from
 * the registry's m_hooks. toString shows the callback, or null once it is cleared.
 */
package obtator.jutils.logging.config;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;

import org.apache.logging.log4j.core.util.Cancellable;

class SoftRunnableCancellable implements Cancellable
{
	private final Reference<Runnable> softRunnable;
	final Runnable runnable;
	final TwsShutdownCallbackRegistry registry;

	SoftRunnableCancellable(TwsShutdownCallbackRegistry registry, final Runnable runnable)
	{
		this.registry = registry;	
		this.runnable = runnable;
		softRunnable = new SoftReference<>(this.runnable);
	}

	@Override
	public void cancel()
	{
		softRunnable.clear();
		this.registry.m_hooks.remove(this);
	}

	@Override
	public void run()
	{
		final Runnable runnable = softRunnable.get();
		if (runnable == null)
			return;
		runnable.run();
		softRunnable.clear();
	}
	
	@Override
	public String toString()
	{
		return String.valueOf(softRunnable.get());
	}
}
