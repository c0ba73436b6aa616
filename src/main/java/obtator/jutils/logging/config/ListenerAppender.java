/*
 * Log4j appender that hands every event first to each registered LogEventListener, then to the
 * notifyListeners hook, which does nothing here and is where subclasses do their output.
 */
package obtator.jutils.logging.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LogEventListener;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;

public class ListenerAppender extends AbstractAppender
{
	/**
	 * A set, so adding the same listener twice still calls it only once per event.
	 */
	private final Set<LogEventListener> listeners = new HashSet<>();
	
	public ListenerAppender(
			String name,
			Filter filter,
			Layout<? extends Serializable> layout,
			boolean ignoreExceptions,
			Property[] properties)
	{
		super(name, filter, layout, ignoreExceptions, properties);
	}

	public void addListener(final LogEventListener listener)
	{
		listeners.add(listener);
	}

	public void removeListener(final LogEventListener listener)
	{
		listeners.remove(listener);
	}

	@SuppressWarnings("deprecation")
	@Override
	public final void append(LogEvent event)
	{
		// Iterates a copy so a listener may add or remove listeners while it is being called; such
		// changes apply from the next event.
		final List<LogEventListener> copy = new ArrayList<>(listeners);
		for (final LogEventListener listener : copy)
		{
			listener.log(event);
		}
		notifyListeners(event);
	}
	
	protected void notifyListeners(LogEvent event)
	{
		
	}
}
