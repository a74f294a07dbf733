/*
 * Read-only workload result keyed by a ResultType, which supplies name, unit, base type, level and
 * preset, and also usable as a Score. All fields are final and set by the five-argument
 * constructor that the shorter constructors delegate to; the type must not be null. Only scoreKey
 * and value are visible to Jackson serialization, while the creator also accepts deviation, status
 * and statusString. Timing, quantity and sub-scores are fixed as empty or null.
 */
package com.nornetec.arielle.model.impl;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nornetec.arielle.model.Status;
import com.nornetec.arielle.model.WorkloadResultItem;
import com.nornetec.arielle.model.scores.Score;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.ResultBaseType;
import com.nornetec.arielle.model.types.ResultLevelType;
import com.nornetec.arielle.model.types.ResultType;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.joda.time.DateTime;

/**
 * Implementation for {@link WorkloadResultItem} that uses {@link ResultType} and therefore must
 * have one.
 * 
 */
public class TypedWorkloadResultItem implements WorkloadResultItem, Score {

  private final ResultType resultType;
  private final double value;
  private final double deviation;
  private final Status status;
  private final String statusString;

  /**
   * Construct an empty item.
   */
  public TypedWorkloadResultItem() {
    // Defaults: UNKNOWN type, zero value, NaN deviation, OK status and an empty status string.
    this(ResultType.UNKNOWN, 0, Double.NaN, Status.OK, "");
  }

  /**
   * Simplified constructor with no deviation and OK status.
   */
  public TypedWorkloadResultItem(final ResultType resultType, final double value) {
    this(resultType, value, Double.NaN, Status.OK, "");
  }

  @JsonCreator
  public TypedWorkloadResultItem(@JsonProperty("scoreKey") final ResultType resultType,
      @JsonProperty("value") final double value,
      @JsonProperty("deviation") final double deviation,
      @JsonProperty("status") final Status status,
      @JsonProperty("statusString") final String statusString) {
    // Only the type is checked; status and statusString may be null, in which case their getters
    // return null.
    Preconditions.checkNotNull(resultType,
        "ResultType should be some definite value (not null) or use plain CustomWorkloadResultItem");
    this.resultType = resultType;
    this.value = value;
    this.deviation = deviation;
    this.status = status;
    this.statusString = statusString;
  }

  @JsonIgnore
  @Override
  public Status getStatus() {
    return status;
  }

  @JsonIgnore
  @Override
  public String getStatusString() {
    return statusString;
  }

  @Override
  public ResultType getScoreKey() {
    return resultType;
  }

  @JsonIgnore
  @Override
  public ResultType getResultType() {
    return resultType;
  }

  @JsonIgnore
  @Override
  public ResultBaseType getScoreType() {
    return resultType.getResultBaseType();
  }

  @JsonIgnore
  @Override
  public ResultLevelType getScoreLevel() {
    return resultType.getScoreLevel();
  }

  @JsonIgnore
  @Override
  public String getName() {
    return resultType.getUiName();
  }

  @JsonIgnore
  @Override
  public Preset getPreset() {
    return resultType.getPreset();
  }

  @JsonIgnore
  @Override
  public String getUnit() {
    return resultType.getEnglishUnit();
  }

  @Override
  public double getValue() {
    return value;
  }

  @JsonIgnore
  @Override
  public int getIntValue() {
    // The cast truncates toward zero: 7.8 gives 7 and -7.8 gives -7; NaN gives 0 and values past
    // the int range clamp to its limits.
    return (int) value;
  }

  @JsonIgnore
  @Override
  public List<? extends Score> getSubScores() {
    return ImmutableList.of();
  }

  @JsonIgnore
  @Override
  public Score getAsScore() {
    return this;
  }

  @JsonIgnore
  @Override
  public String getQuantity() {
    return "";
  }

  @JsonIgnore
  @Override
  public float getFloatValue() {
    // Narrowing to float can lose precision for large or finely fractional values.
    return (float) value;
  }

  @JsonIgnore
  @Override
  public DateTime getStart() {
    // No timing is recorded, so callers get null for both start and stop.
    return null;
  }

  @JsonIgnore
  @Override
  public DateTime getStop() {
    return null;
  }

  @JsonIgnore
  @Override
  public double getDeviation() {
    return deviation;
  }

  @JsonIgnore
  @Override
  public String getRawValue() {
    // Uses Double.toString formatting, so 42 becomes "42.0" and NaN becomes "NaN".
    return ""+value;
  }

  @Override
  public int hashCode() {
    // Hash and equality use only the type and value; deviation and status are ignored, so items
    // that differ only in those are equal.
    final int prime = 31;
    int result = 1;
    result = prime * result + ((resultType == null) ? 0 : resultType.hashCode());
    long temp;
    temp = Double.doubleToLongBits(value);
    result = prime * result + (int) (temp ^ (temp >>> 32));
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (!(obj instanceof TypedWorkloadResultItem)) {
      return false;
    }
    TypedWorkloadResultItem other = (TypedWorkloadResultItem) obj;
    // Types are compared by reference.
    if (resultType != other.resultType) {
      return false;
    }
    // The bitwise comparison makes NaN equal to NaN and 0.0 unequal to -0.0.
    if (Double.doubleToLongBits(value) != Double.doubleToLongBits(other.value)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return "TypedWorkloadResultItem [resultType=" + resultType + ", value=" + value + "]";
  }

}
