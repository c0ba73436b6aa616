/*
 * Log4j filter that judges only events carrying a throwable; all others get NEUTRAL. When
 * ConfigFlags.flags() is null, an ERROR event is denied only if ProgramUtils.shouldSuppress
 * accepts its throwable. When flags are present, every ERROR event with a throwable is denied.
 * Non-ERROR events stay NEUTRAL either way.
 */
package obtator.jutils.logging.config;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.Filter.Result;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.filter.AbstractFilter;

import obtator.jutils.ProgramUtils;

/**
  * Denies ERROR events whose throwable should be suppressed.
  *
  */
public class ErrorThrowableFilter extends AbstractFilter {
	@Override
	public Result filter(final LogEvent event) {
		final int[] flags = ConfigFlags.flags();
		Result action = Result.NEUTRAL;
		final Throwable t = event.getThrown();
		if (t != null) {
			// Log suppress exception //
			boolean deny = event.getLevel() == Level.ERROR;
			if (flags == null) {
				if (!deny) {
					return action;
				}
				deny = ProgramUtils.shouldSuppress(t);
			}
			if (deny) {
				action = Result.DENY;
			}
		}
		return action;
	}
}
