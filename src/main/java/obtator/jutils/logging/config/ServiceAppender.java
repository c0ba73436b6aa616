/*
 * Sends each log event's formatted message text to a ServiceLogWriter through the listener hook,
 * after any registered listeners have run. The writer is created on the first event from the
 * current authentication session and reused after that.
 */
package obtator.jutils.logging.config;

import java.io.Serializable;

import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.config.Property;

import obtator.jconnection.AuthSession;
import obtator.jconnection.ConnectionManager;
import obtator.jconnection.service.ServiceLogWriter;

@SuppressWarnings("deprecation")
public class ServiceAppender extends ListenerAppender
{
	private ServiceLogWriter service;
	/**
	 * Identifies the session for the writer; it is separate from the appender name passed to the
	 * superclass.
	 */
	private final String name;

	public ServiceAppender(
			String name,
			String appenderName,
			Filter filter,
			Layout<? extends Serializable> layout,
			boolean ignoreExceptions)
	{
		super(appenderName, filter, layout, ignoreExceptions, Property.EMPTY_ARRAY);
		this.name = name;
	}
	
	@Override
	protected void notifyListeners(LogEvent event)
	{
		getService().logIn(event.getMessage().getFormattedMessage());
	}

	private ServiceLogWriter getService()
	{
		AuthSession s = ConnectionManager.getAuthSession();
		return service == null ? (service = new ServiceLogWriter(s, name, s.getConnectionInfo().getHostPort())) : service;
	}
}
