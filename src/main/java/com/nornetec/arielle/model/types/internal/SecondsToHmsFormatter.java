/*
 * Renders a duration in seconds as text such as "1 h 1 min 5 s", leaving out zero parts, while the
 * number-only method prints two decimals and the unit suffix is empty.
 */
package com.nornetec.arielle.model.types.internal;

import com.nornetec.arielle.util.FormatUtil;

/**
 * Formats in hours minutes and seconds.
 */
public class SecondsToHmsFormatter implements ResultValueFormatter {
	private final static Unit unit = Unit.SECONDS;

	@Override
	public String formatForUi(double value) {
		// Rounds to whole seconds first: 3665.4 becomes 3665, which splits into 1 h, 1 min and 5
		// s.
		long wholeSeconds = Math.round(value);
		long hours = wholeSeconds / (60l * 60l);
		wholeSeconds = wholeSeconds % (60l * 60l);
		long minutes = wholeSeconds / 60l;
		wholeSeconds = wholeSeconds % 60l;
		long seconds = wholeSeconds;

		String hString = String.format("%s %s", FormatUtil.toIntegerString(hours), "h");
		String mString = String.format("%s %s", FormatUtil.toIntegerString(minutes), "min");
		String sString = String.format("%s %s", FormatUtil.toIntegerString(seconds), "s");

		StringBuilder sb = new StringBuilder();

		if (hours > 0) {
			sb.append(hString);
		}
		if (minutes > 0) {
			if (hours > 0) {
				sb.append(" ");
			}
			sb.append(mString);
		}
		// Seconds are also printed when hours and minutes are both zero, so a zero duration still
		// shows a seconds part; 3600 shows only the hours part.
		if (seconds > 0 || (hours == 0 && minutes == 0)) {
			if (hours > 0 || minutes > 0) {
				sb.append(" ");
			}
			sb.append(sString);
		}

		return sb.toString();
	}

	@Override
	public String formatForUiWithoutSuffixUnit(double value) {
		// The h/min/s labels are part of the value text, so they cannot be stripped here.
		return formatForUi(value);
	}

	@Override
	public String formatNumberForUi(double value) {
		return FormatUtil.to2DecimalString(value);
	}

	@Override
	public String getSuffixEnglishUnit() {
		return "";
	}

	@Override
	public Unit getUnit() {
		return unit;
	}
}
