/*
 * Result keyed by a ResultType, which supplies its name, unit, base type, level and preset, and
 * which doubles as a Score whose status is always OK. A NaN residual stands for a residual that
 * was not provided: every constructor ends in the four-argument one, which stores NaN unless
 * residualProvided is true, and isResidualProvided just tests for NaN. Jackson builds instances
 * through the three-argument creator from scoreKey, value and residual, and the derived getters
 * are excluded from its output. Only the sub-score list can change after construction.
 */
package com.nornetec.arielle.model.impl;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nornetec.arielle.model.CompoundResult;
import com.nornetec.arielle.model.Status;
import com.nornetec.arielle.model.scores.Score;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.ResultBaseType;
import com.nornetec.arielle.model.types.ResultLevelType;
import com.nornetec.arielle.model.types.ResultType;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

/**
 * Implementation for {@link CompoundResult} that uses {@link ResultType} and therefore must have
 * one. Otherwise use {@link CompoundResultImpl}.
 */
public class CompoundResultTypeImpl implements CompoundResult, Score {

  /**
   * Starts empty; addSubScore and setSubScores replace the whole list rather than changing it in
   * place.
   */
  private ImmutableList<Score> subScores;
  private final ResultType scoreKey;
  private final double value;
  private final double residual;

  /**
   * Default constructor with an unknown type.
   */
  public CompoundResultTypeImpl() {
    this(ResultType.UNKNOWN, 0.0, false, Double.NaN);
  }

  /**
   * Construct with type.
   * 
   * @param type the type
   * @param value result value
   */
  public CompoundResultTypeImpl(ResultType type, double value) {
    this(type, value, false, Double.NaN);
  }

  /**
   * Constructor for Jackson to deserialize.
   * <p/>
   * A NaN residual is considered as not provided and {@link #isResidualProvided()} returns false.
   */
  @JsonCreator
  public CompoundResultTypeImpl(@JsonProperty("scoreKey") ResultType type,
      @JsonProperty("value") double value, @JsonProperty("residual") double residual) {
    this(type, value, !Double.isNaN(residual), residual);
  }

  /**
   * Residual is stored as NaN unless it is provided.
   */
  public CompoundResultTypeImpl(ResultType type, double value, boolean residualProvided,
      double residual) {
    // Throws NullPointerException with this message for a null type, since the derived getters all
    // dereference scoreKey.
    Preconditions.checkNotNull(type,
        "ResultType should be some definite value (not null) or use plain CompoundResultImpl");
    scoreKey = type;
    this.value = value;
    // A true flag with a NaN residual still yields isResidualProvided() == false, because that
    // method only checks for NaN; for example (t, 1.0, true, NaN) reports no residual.
    if (residualProvided) {
      this.residual = residual;
    } else {
      this.residual = Double.NaN;
    }
    this.subScores = ImmutableList.of(); // no subscores by default
  }

  /**
   * Returns the residual as given, or NaN if none was provided.
   */
  @JsonInclude(JsonInclude.Include.ALWAYS)
  @Override
  public double getResidual() {
    return residual;
  }

  @Override
  @JsonIgnore
  public boolean isResidualProvided() {
    return !Double.isNaN(residual);
  }

  @Override
  @JsonIgnore
  public String getName() {
    return scoreKey.getUiName();
  }

  @Override
  @JsonIgnore
  public String getUnit() {
    return scoreKey.getEnglishUnit();
  }

  @Override
  public double getValue() {
    return value;
  }

  @Override
  @JsonIgnore
  public int getIntValue() {
    // Double.intValue truncates toward zero, so 3.9 gives 3 and -3.9 gives -3; NaN gives 0.
    return Double.valueOf(value).intValue();
  }

  @Override
  public ImmutableList<? extends Score> getSubScores() {
    // This getter is not Json-ignored, so the list appears in serialized output, though the
    // creator does not read it back.
    return subScores;
  }

  public void setSubScores(final ImmutableList<Score> subScores) {
    this.subScores = subScores;
  }

  /**
   * Convenience method for updating subscores.
   */
  public void addSubScore(final Score score) {
    // The new score goes first: with subScores [a], addSubScore(b) yields [b, a]. A null score
    // makes the builder throw.
    final ImmutableList.Builder<Score> builder = ImmutableList.builder();
    builder.add(score);
    builder.addAll(getSubScores());
    subScores = builder.build();
  }

  @JsonIgnore
  @Override
  public ResultBaseType getScoreType() {
    return scoreKey.getResultBaseType();
  }

  @Override
  public ResultType getScoreKey() {
    return scoreKey;
  }

  @JsonIgnore
  @Override
  public ResultLevelType getScoreLevel() {
    return scoreKey.getScoreLevel();
  }

  @Override
  @JsonIgnore
  public Status getStatus() {
    // Fixed value; this type carries no status of its own.
    return Status.OK;
  }

  @Override
  @JsonIgnore
  public String getStatusString() {
    return Status.OK.getName();
  }

  @Override
  @JsonIgnore
  public Preset getPreset() {
    return scoreKey.getPreset();
  }

  @Override
  @JsonIgnore
  public Score getAsScore() {
    // Returns itself because the class implements Score directly.
    return this;
  }

  /**
   * Sub-scores are left out of both hashCode and equals, so results with the same key, value and
   * residual match whatever their sub-scores are.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    long temp;
    temp = Double.doubleToLongBits(residual);
    result = prime * result + (int) (temp ^ (temp >>> 32));
    result = prime * result + ((scoreKey == null) ? 0 : scoreKey.hashCode());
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
    // Uses instanceof, unlike the exact class check in CompoundResultImpl, so subclass instances
    // can compare equal.
    if (!(obj instanceof CompoundResultTypeImpl)) {
      return false;
    }
    CompoundResultTypeImpl other = (CompoundResultTypeImpl) obj;
    if (Double.doubleToLongBits(residual) != Double.doubleToLongBits(other.residual)) {
      return false;
    }
    // Keys are compared by reference.
    if (scoreKey != other.scoreKey) {
      return false;
    }
    if (Double.doubleToLongBits(value) != Double.doubleToLongBits(other.value)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return "CompoundResultTypeImpl [scoreKey=" + scoreKey + ", value=" + value + ", residual="
        + residual + "]";
  }

  @Override
  public CompoundResult clone() {
    try {
      // Shallow copy: the clone shares the same sub-score list and ResultType as the original.
      return (CompoundResult) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException(e); // cannot happen
    }
  }
}
