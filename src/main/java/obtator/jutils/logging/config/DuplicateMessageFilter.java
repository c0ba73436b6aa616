/*
 * Log4j filter that returns onMismatch when a message's text equals the message just before it.
 * All three filter entry points reduce their input to formatted text and pass it to filterMessage.
 * That method compares the text with lastMessage, the one piece of state kept across calls. Only
 * while ConfigFlags.flags() returns null does the comparison count and lastMessage get updated;
 * otherwise every message gets onMatch.
 */
package obtator.jutils.logging.config;

import java.util.Objects;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Marker;
import org.apache.logging.log4j.core.Filter.Result;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.filter.AbstractFilter;
import org.apache.logging.log4j.message.Message;

/**
 * Returns onMismatch for a message equal to the previous one, onMatch otherwise.
 */
public final class DuplicateMessageFilter extends AbstractFilter {
	/**
	 * Starts as null, so a first call with a null message is judged a duplicate, because
	 * Objects.equals treats two nulls as equal.
	 */
	private String lastMessage;

	@Override
	public Result filter(final Logger logger, final Level level, final Marker marker, final String msg,
			final Object... params) {
		return filterMessage(msg);
	}

	@Override
	public Result filter(final Logger logger, final Level level, final Marker marker, final Message msg,
			final Throwable t) {
		// Calls getFormattedMessage directly, so a null Message here throws NullPointerException.
		return filterMessage(msg.getFormattedMessage());
	}

	@Override
	public Result filter(final LogEvent event) {
		final String msg = event.getMessage().getFormattedMessage();
		return filterMessage(msg);
	}

	private Result filterMessage(final String msg) {
		final int[] flags = ConfigFlags.flags();
		// The comparison runs before the flags check, but its result is used only in the
		// null-flags branch.
		final boolean dupMsg = Objects.equals(msg, this.lastMessage);
		if (flags == null) {
			this.lastMessage = msg;
			if (dupMsg) {
				return onMismatch;
			}
		}
		return onMatch;
	}
}
