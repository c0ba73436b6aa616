/*
 * Decimal formatting whose minimum integer digits follow one process-wide flag. With suppression
 * on, a minimum of 1 becomes 0, so a fraction prints without its leading zero (0.5 as .5); with it
 * off, a minimum of 0 is raised back to 1. The adjustment rewrites the format it is given. It runs
 * whenever the minimum is read, before each double is formatted, and once on the formats built by
 * the factory methods.
 */
package jutils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.util.Locale;

import obtator.ji18n.LocaleUtils;

public class IntegerDigitsDecimalFormat extends DecimalFormat {
	
	public static final char GROUPING_SEPARATOR = ',';
	
	private final transient FieldPosition fieldPosition = new FieldPosition(0);
	
	/**
	 * Static, so changing it affects every instance and wrapper that consults it; volatile so
	 * other threads see the new value.
	 */
	private static volatile boolean suppressIntegerDigits = false;
	public static void setSuppressIntegerDigits(boolean supp) {
		suppressIntegerDigits = supp;
	}
	
	public IntegerDigitsDecimalFormat() {
		this( "#,##0.###;-#,##0.###" );
	}
	
	public IntegerDigitsDecimalFormat(Locale locale) {
		this( "#,##0.###;-#,##0.###", locale);
	}
	
	public IntegerDigitsDecimalFormat(String pattern) {
		this(pattern, LocaleUtils.DEFAULT_LOCALE);
	}
	
	public IntegerDigitsDecimalFormat(String pattern, Locale locale) {
		super(pattern, new DecimalFormatSymbols(locale));
	}
	
	public IntegerDigitsDecimalFormat(String pattern, DecimalFormatSymbols symbolSet) {
		super(pattern, symbolSet);
	}
	
	@Override
	public int getMinimumIntegerDigits() {
		return adjustMinIntegerDigits(this, super.getMinimumIntegerDigits());
	}
	
	@Override
	public StringBuffer format(double number, StringBuffer result, FieldPosition fieldPosition) {
		adjustFormat(this);
		return super.format(number, result, fieldPosition);
	}
	
	public static int adjustMinIntegerDigits(NumberFormat fmt, int minIntegerDigits) {
		// Read once so both checks below see the same value even if another thread flips the flag
		// meanwhile; at most one branch can then apply.
		final boolean shouldSuppressIntegerDigits = suppressIntegerDigits;
		int adjusted = minIntegerDigits;
		if (shouldSuppressIntegerDigits)
			if ((minIntegerDigits == 1))
				fmt.setMinimumIntegerDigits(adjusted = 0);
		if (!shouldSuppressIntegerDigits)
			if (minIntegerDigits == 0)
				fmt.setMinimumIntegerDigits(adjusted = 1);
		// Minimums of 2 or more pass through unchanged in either mode, e.g. 3 stays 3.
		return adjusted;
	}
	
	private static NumberFormat adjustFormat(NumberFormat format) {
		adjustMinIntegerDigits(format, format.getMinimumIntegerDigits());
		return format;
	}
	

	/**
	 * Reuses the instance's FieldPosition rather than allocating one per call.
	 */
	public final String formatDouble(double doubleValue) {
		return format(doubleValue, new StringBuffer(), fieldPosition).toString();
	}
	
	/* Factory methods */
	
	public static final NumberFormat createInstance() {
		return createInstance(LocaleUtils.DEFAULT_LOCALE);
	}
	
	public static final NumberFormat createInstance(Locale locale) {
		// The platform format is adjusted only here, so a later change of the flag does not reach
		// it.
		return adjustFormat(NumberFormat.getInstance(locale));
	}
	
	public static final NumberFormat createNumberInstance() {
		return createNumberInstance(LocaleUtils.DEFAULT_LOCALE);
	}

	public static final NumberFormat createNumberInstance(Locale locale) {
		return adjustFormat(NumberFormat.getNumberInstance(locale));
	}
	
	public static final NumberFormat createIntegerInstance() {
		return createIntegerInstance(LocaleUtils.DEFAULT_LOCALE);
	}

	public static final NumberFormat createIntegerInstance(Locale locale) {
		return adjustFormat(NumberFormat.getIntegerInstance(locale));
	}
	
	public static final NumberFormat createCurrencyInstance() {
		return createCurrencyInstance(LocaleUtils.DEFAULT_LOCALE);
	}
	
	public static final NumberFormat createCurrencyInstance(Locale locale) {
		return adjustFormat(NumberFormat.getCurrencyInstance(locale));
	}
	
	public static final NumberFormat createPercentInstance() {
		return createPercentInstance(LocaleUtils.DEFAULT_LOCALE);
	}

	public static final NumberFormat createPercentInstance(Locale locale) {
		return adjustFormat(NumberFormat.getPercentInstance(locale));
	}
}
