/*
 * Each callback is wrapped and stored in m_hooks, and the hook thread added by the constructor
 * runs the stored callbacks in reverse order of registration. Each new instance adds its own JVM
 * hook.
 */
package obtator.jutils.logging.config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.logging.log4j.core.util.Cancellable;
import org.apache.logging.log4j.core.util.ShutdownCallbackRegistry;
import org.apache.logging.log4j.status.StatusLogger;

/**
 * Log4j's shutdown callbacks (named by LoggingConfigurator through a system property). One JVM
 * shutdown hook runs them, the latest registered first, so appenders added after the logging
 * context close before it stops.
 */
public class TwsShutdownCallbackRegistry implements ShutdownCallbackRegistry, Runnable {
	/**
	 * CopyOnWriteArrayList lets callbacks be added while the hook thread is copying the list.
	 */
	final Collection<Cancellable> m_hooks = new CopyOnWriteArrayList<>();

	public TwsShutdownCallbackRegistry() {
		Runtime.getRuntime().addShutdownHook(new Thread(this, "TwsShutdownCallbackRegistry"));
	}

	@Override
	public Cancellable addShutdownCallback(Runnable callback) {
		Cancellable cancellable = new SoftRunnableCancellable(this, callback);
		m_hooks.add(cancellable);
		return cancellable;
	}

	@Override
	public void run() {
		// The copy fixes which callbacks run, even if more are added during shutdown.
		List<Cancellable> hooks = new ArrayList<>(m_hooks);
		for (int i = hooks.size() - 1; i >= 0; i--) {
			try {
				hooks.get(i).run();
			} catch (Throwable t) {
				StatusLogger.getLogger().error("Shutdown callback failed", t);
			}
		}
	}
}
