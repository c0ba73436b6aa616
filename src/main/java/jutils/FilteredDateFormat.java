package jutils;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.Predicate;

import obtator.jutils.CollectionUtils;

/**
 * An extended {@link SimpleDateFormat} subclass that filters components
 * from its pattern to return Date-only (e.g. yyyy-MM-dd) and Time-only
 * (e.g. hh:mm:ss a) SimpleDateFormat instances
 */
public class FilteredDateFormat extends SimpleDateFormat {
	@Deprecated 
	private static final Character[] TIME_CHARS =
		new Character[] { 'a', 'H', 'k', 'K', 'h', 'm', 's', 'S', ':' };
	@Deprecated 
	private static final Character[] DATE_CHARS =
		new Character[] { 'G', 'y', 'Y', 'M', 'w', 'W', 'D', 'd', 'F', 'E', 'u', '-' };
	private FilteredDateFormat dateFormat, timeFormat;
	
	public FilteredDateFormat() {
		super();
	}
	
	public FilteredDateFormat(String pattern) {
		super(pattern);
	}
	
	public FilteredDateFormat(String pattern, Locale locale) {
		super(pattern, locale);
	}
	
	public FilteredDateFormat(String pattern, TimeZone timeZone) {
		super(pattern);
		setTimeZone(timeZone);
	}
	
	/**
	 * @return format whose pattern has the date characters removed, created once and cached
	 */
	@Deprecated 
	public FilteredDateFormat timeOnlyFormat() {
		final FilteredDateFormat curTimeFormat = timeFormat;
		// Built on first call and kept; a later applyPattern on this format does not rebuild it.
		if (curTimeFormat == null)
			timeFormat = filterPattern(this, c -> !CollectionUtils.contains2(DATE_CHARS, c));
		return timeFormat;
	}
	
	/**
	 * @return format whose pattern has the time characters removed, created once and cached
	 */
	@Deprecated 
	public FilteredDateFormat dateOnlyFormat() {
		final FilteredDateFormat curDateFormat = dateFormat;
		if (curDateFormat == null)
			dateFormat = filterPattern(this, c -> !CollectionUtils.contains2(TIME_CHARS, c));
		return dateFormat;
	}
	
	private FilteredDateFormat filterPattern(SimpleDateFormat fmt, Predicate<Character> predicate) {
		StringBuilder sb = new StringBuilder();
		for (char c : fmt.toPattern().toCharArray())
			if (predicate.test(c))
				sb.append(c);
		// Trim drops separators left at the ends; the time zone and locale symbols of fmt are
		// carried over.
		FilteredDateFormat filtered = new FilteredDateFormat(sb.toString().trim(), fmt.getTimeZone());
		filtered.setDateFormatSymbols(fmt.getDateFormatSymbols());
		return filtered;
	}
}
