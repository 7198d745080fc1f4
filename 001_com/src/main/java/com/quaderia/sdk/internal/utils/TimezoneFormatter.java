package com.quaderia.sdk.internal.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formatter object which provides a cached instance of DecimalFormat
 * configured for retrieving the timezone string representation. It
 * will provide either a positive number (eg. +0.0) or a negative
 * number (eg. -3.5).
 */
public final class TimezoneFormatter {

	private static DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH); 
	private static DecimalFormat formatter = new DecimalFormat("+#0.0;-#0.0", symbols);
	/**
	 * The zone is captured once at class load, so a later change of device zone is not seen.
	 */
	private static TimeZone timeZone = TimeZone.getDefault();
	
	/**
	 * Provides the offset string of the current device time
	 * @return the offset string representation
	 */
	public static String offsetString() {
		// Offset in hours at the current instant, daylight saving included, e.g. -10800000 ms
		// gives "-3.0" and 19800000 ms gives "+5.5".
		float offset = timeZone.getOffset((new Date()).getTime()) / 3600000.f;
		return formatter.format(offset);
	}

}
