/*
 * Stores a workload value that has no predefined result type, described by its own quantity and
 * unit, as a mutable bean filled either through the three-argument constructor or the setters. The
 * score, float and raw-text forms are derived from the stored double on each call. Start, stop,
 * deviation and raw text are extra data that equality and hashing ignore.
 */
package com.nornetec.arielle.model.impl;

import com.google.common.base.Objects;
import com.nornetec.arielle.model.WorkloadResultItem;
import com.nornetec.arielle.model.scores.Score;
import com.nornetec.arielle.model.scores.ScoreCustomImpl;
import com.nornetec.arielle.model.types.ResultType;

import org.joda.time.DateTime;

/**
 * A workload result with no {@link ResultType}: the quantity names it, for example "start_time".
 * Items are equal when quantity, unit and value are.
 */
public class CustomWorkloadResultItem implements WorkloadResultItem {

  private String quantity;
  private String unit;
  private double value;
  private String rawValue;
  /**
   * NaN marks a deviation that was never set; test it with Double.isNaN, because NaN never equals
   * itself.
   */
  private double deviation = Double.NaN;
  private DateTime start;
  private DateTime stop;

  public CustomWorkloadResultItem() {
  }

  public CustomWorkloadResultItem(String quantity, String unit, double value) {
    this.quantity = quantity;
    this.unit = unit;
    this.value = value;
  }

  @Override
  public ResultType getResultType() {
    return ResultType.UNKNOWN;
  }

  /**
   * The score is named after the quantity; null when there is no quantity.
   */
  @Override
  public Score getAsScore() {
    // A null unit becomes an empty string in the score, and each call builds a new score object.
    return quantity == null ? null : new ScoreCustomImpl(0, quantity, value, unit == null ? "" : unit);
  }

  @Override
  public String getQuantity() {
    return quantity;
  }

  public void setQuantity(String quantity) {
    this.quantity = quantity;
  }

  @Override
  public String getUnit() {
    return unit;
  }

  public void setUnit(String unit) {
    this.unit = unit;
  }

  @Override
  public double getValue() {
    return value;
  }

  public void setValue(double value) {
    this.value = value;
  }

  @Override
  public float getFloatValue() {
    // Narrowing to float keeps only about seven significant digits, so 123456789.0 comes back as
    // 123456792.
    return (float) value;
  }

  /**
   * The value as it was read; the value's own string form when none was.
   */
  @Override
  public String getRawValue() {
    // Without stored raw text, a value of 3.0 comes back as "3.0", not as the text the value was
    // originally read from.
    return rawValue != null ? rawValue : String.valueOf(value);
  }

  public void setRawValue(String rawValue) {
    this.rawValue = rawValue;
  }

  @Override
  public double getDeviation() {
    return deviation;
  }

  public void setDeviation(double deviation) {
    this.deviation = deviation;
  }

  @Override
  public DateTime getStart() {
    return start;
  }

  public void setStart(DateTime start) {
    this.start = start;
  }

  @Override
  public DateTime getStop() {
    return stop;
  }

  public void setStop(DateTime stop) {
    this.stop = stop;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof CustomWorkloadResultItem)) {
      return false;
    }
    CustomWorkloadResultItem other = (CustomWorkloadResultItem) obj;
    // Comparing bit patterns makes NaN equal NaN but keeps 0.0 and -0.0 apart, which agrees with
    // the boxed Double that hashCode uses.
    return Objects.equal(quantity, other.quantity) && Objects.equal(unit, other.unit)
        && Double.doubleToLongBits(value) == Double.doubleToLongBits(other.value);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(quantity, unit, value);
  }

  @Override
  public String toString() {
    return "CustomWorkloadResultItem [quantity=" + quantity + ", unit=" + unit + ", value=" + value + "]";
  }
}
