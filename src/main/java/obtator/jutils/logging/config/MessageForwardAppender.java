/*
 * Forwards each log event as a single string to a LogEventSink. When a layout is set, the event is
 * rendered by it and decoded with the layout's charset if it is a StringLayout, or with the
 * platform default charset if it is not. When no layout is set, the message's toString() is sent
 * instead.
 */
package obtator.jutils.logging.config;

import java.io.Serializable;
import java.nio.charset.Charset;

import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.StringLayout;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;

public class MessageForwardAppender
        extends AbstractAppender {

    private final LogEventSink sink;

    public MessageForwardAppender(
            final String name,
            final Filter filter,
            final Layout<? extends Serializable> layout,
            final boolean ignoreExceptions,
            final LogEventSink sink
    ) {
        super(name, filter, layout, ignoreExceptions, Property.EMPTY_ARRAY);

        this.sink = sink;
    }

    @Override
    public void append(final LogEvent event) {
        // If Layout exists then intercepted message will be returned as string,
        // otherwise it will be re-formatted.
        Layout<? extends Serializable> layout = getLayout();
        String message;
        if (layout != null) {
            // A layout that is not a StringLayout declares no charset, so the platform default is
            // used to decode its bytes.
            Charset charset = Charset.defaultCharset();
            if (layout instanceof StringLayout) {
                charset = ((StringLayout) layout).getCharset();
            }
            message = new String(layout.toByteArray(event), charset);
        } else {
            message = event.getMessage().toString();
        }

        sink.write(message);
    }

}
