package com.nornetec.arielle.model.types.internal;

/**
 * Turns a stored result value into display text, with or without the unit.
 */
public interface ResultValueFormatter {
	/**
	 * Intended to format value for user interface, for instance: "1000 Draw Calls/s"
	 */
	String formatForUi(double value);

	/**
	 * Returns the value formatted as a string without the defined unit suffix,
	 * which is often needed to show the units outside of a value string. Like in
	 * graphs, where the unit is considered to be the Y-axis title.
	 */
	String formatForUiWithoutSuffixUnit(double value);

	/**
	 * Intended to format value for user interface, for instance: "1000"
	 */
	String formatNumberForUi(double value);

	/**
	 * The unit text shown apart from the number. It may be empty, as for unitless values.
	 */
	String getSuffixEnglishUnit();

	Unit getUnit();
}
