/*
 * Builds locale-neutral number formats with no grouping and with half-up rounding, and uses them
 * for fixed-style string conversions of doubles. Each shorter decimalFormat overload fills in
 * defaults and delegates to the three-argument version.
 */
package com.nornetec.arielle.util;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class FormatUtil
{
	/**
	 * Allows one to six fraction digits, so 2 prints "2.0" and 1/3 prints "0.333333".
	 */
	private static final DecimalFormat plainDoubleFormat = decimalFormat(1, 6);
	private static final DecimalFormat oneDecimalFormat = decimalFormat(1);
	private static final DecimalFormat twoDecimalFormat = decimalFormat(2);
	/**
	 * Has no fraction digits, so 2.5 rounds half up to "3".
	 */
	private static final DecimalFormat plainIntegerFormat = decimalFormat(0, 0);
	/**
	 * Pads to two integer digits with no fraction, so 7.5 rounds half up to "08".
	 */
	private static final DecimalFormat min2DigitsFormat = decimalFormat(2, 0, 0);

	public static DecimalFormat decimalFormat(int fractionDigits)
	{
		return decimalFormat(fractionDigits, fractionDigits);
	}

	public static DecimalFormat decimalFormat(int minFractionDigits, int maxFractionDigits)
	{
		return decimalFormat(1, minFractionDigits, maxFractionDigits);
	}

	public static DecimalFormat decimalFormat(int minIntegerDigits, int minFractionDigits, int maxFractionDigits)
	{
		// Locale.ROOT fixes the decimal separator to '.' whatever the default locale is.
		DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.ROOT);
		decimalFormat.setGroupingUsed(false);
		decimalFormat.setMaximumFractionDigits(maxFractionDigits);
		decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
		decimalFormat.setMinimumFractionDigits(minFractionDigits);
		decimalFormat.setMinimumIntegerDigits(minIntegerDigits);
		return decimalFormat;
	}

	public static String toIntegerString(double value)
	{
		return plainIntegerFormat.format(value);
	}

	public static String toPlainString(double value)
	{
		return plainDoubleFormat.format(value);
	}

	public static String to1DecimalString(double value)
	{
		return oneDecimalFormat.format(value);
	}

	public static String to2DecimalString(double value)
	{
		return twoDecimalFormat.format(value);
	}

	public static String to2DigitString(double value)
	{
		return min2DigitsFormat.format(value);
	}
}
