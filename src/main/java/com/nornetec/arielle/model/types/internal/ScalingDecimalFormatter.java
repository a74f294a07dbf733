/*
 * Scales values through a Scaling before formatting; the parent's formatForUi calls
 * formatNumberForUi, so the string with the unit is scaled too.
 */
package com.nornetec.arielle.model.types.internal;

public class ScalingDecimalFormatter extends SimpleDecimalFormatter {
  private final Scaling scaling;

  @Override
  public String formatNumberForUi(double value) {
    return super.formatNumberForUi(scaling.scaleForUi(value));
  }
  
  public ScalingDecimalFormatter(Unit unit, int fractionDigits, Scaling scaling) {
    super(unit, fractionDigits);
    this.scaling = scaling;
  }
}
