/*
 * Has a single method, so a lambda can serve as the sink.
 */
package obtator.jutils.logging.config;

/**
 * Receives each log event forwarded by MessageForwardAppender, as formatted text.
 */
public interface LogEventSink {
	void write(String message);
}
