/*
 * Sends each event's formatted message text to a ServiceLogWriter for a named service. The writer
 * is created on the first event from the session that ConnectionManager holds at that moment, and
 * the same writer is reused for every later event.
 */
package obtator.jutils.logging.config;

import java.io.Serializable;

import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;

import obtator.jconnection.AuthSession;
import obtator.jconnection.ConnectionManager;
import obtator.jconnection.service.ServiceLogWriter;

public class ServiceLogAppender
        extends AbstractAppender {

    private final String serviceName;
    private ServiceLogWriter service;

    public ServiceLogAppender(
            final String serviceName,
            final String name,
            final Filter filter,
            final Layout<? extends Serializable> layout,
            final boolean ignoreExceptions
    ) {
        super(name, filter, layout, ignoreExceptions, Property.EMPTY_ARRAY);
        this.serviceName = serviceName;
    }

    @Override
    public void append(final LogEvent event) {
        // Only the formatted message is sent; the configured layout is not applied.
        getService().logIn(event.getMessage().getFormattedMessage());
    }

    private ServiceLogWriter getService() {
        // The session is fetched on every call but used only when the writer is first created, so
        // a later session change does not replace the writer.
        AuthSession session = ConnectionManager.getSession();

        if (service == null) {
            // The writer is bound to the service name and to the host and port from the session's
            // connection info.
            service = new ServiceLogWriter(session, serviceName, session.getConnectionInfo().getHostPort());
        }

        return service;
    }

}
