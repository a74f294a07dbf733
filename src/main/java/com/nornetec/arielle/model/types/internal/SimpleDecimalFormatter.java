/*
 * Formats a number through a DecimalFormat with the given fraction digits and appends a space and
 * the unit's English name. UNITLESS values get neither the space nor the suffix.
 */
package com.nornetec.arielle.model.types.internal;

import com.nornetec.arielle.util.FormatUtil;

import java.text.DecimalFormat;

public class SimpleDecimalFormatter implements ResultValueFormatter {
	private final Unit unit;
	private final DecimalFormat decimalFormat;

	public SimpleDecimalFormatter(Unit unit, int fractionDigits) {
		this.unit = unit;
		decimalFormat = FormatUtil.decimalFormat(fractionDigits);
	}

	@Override
	public String formatForUi(double value) {
		// formatNumberForUi is called virtually, so a subclass that overrides it, such as
		// ScalingDecimalFormatter, changes this result as well.
		return unit == Unit.UNITLESS ? formatNumberForUi(value) : formatNumberForUi(value) + " " + unit.getEnglishUnit();
	}

	@Override
	public String formatNumberForUi(double value) {
		return decimalFormat.format(value);
	}

	@Override
	public String formatForUiWithoutSuffixUnit(double value) {
		return formatNumberForUi(value);
	}

	@Override
	public String getSuffixEnglishUnit() {
		return unit.getEnglishUnit();
	}

	@Override
	public Unit getUnit() {
		return unit;
	}
}
