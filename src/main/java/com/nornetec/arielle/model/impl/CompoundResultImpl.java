/*
 * Mutable holder for a compound result's unit, value and optional residual, filled through setters
 * after the no-argument constructor. Whether a residual counts as given is tracked by a separate
 * flag rather than by NaN, so getResidual hides the stored number whenever the flag is false.
 * Equality and hashing cover all four fields.
 */
package com.nornetec.arielle.model.impl;

import com.nornetec.arielle.model.CompoundResult;
import com.nornetec.arielle.model.scores.Score;

/**
 * Simple implementation class.
 */
public class CompoundResultImpl implements CompoundResult {

  private String unit;
  private double residual;
  private double value;
  /**
   * Set to true by setResidual and also settable directly through setResidualProvided; getResidual
   * checks it before the stored number.
   */
  private boolean residualProvided;

  public CompoundResultImpl() {
    residual = Double.NaN;
    value = 0.0;
    residualProvided = false;
  }

  @Override
  public String getUnit() {
    return unit;
  }

  public void setUnit(String unit) {
    this.unit = unit;
  }

  @Override
  public double getResidual() {
    // The flag decides over the stored number: after setResidual(2.5) then
    // setResidualProvided(false), this returns NaN while the residual field still holds 2.5.
    if (!residualProvided) {
      return Double.NaN;
    }
    return residual;
  }

  public void setResidual(double residual) {
    this.residualProvided = true;
    this.residual = residual;
  }

  @Override
  public boolean isResidualProvided() {
    return residualProvided;
  }

  @Override
  public double getValue() {
    return value;
  }

  public void setValue(double value) {
    this.value = value;
  }

  /**
   * Clearing the flag keeps the stored residual, which equals and hashCode still compare.
   */
  public void setResidualProvided(boolean residualProvided) {
    this.residualProvided = residualProvided;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    long temp;
    // Doubles are hashed through their bit patterns, so NaN hashes consistently and 0.0 and -0.0
    // differ, matching the bit comparison in equals.
    temp = Double.doubleToLongBits(residual);
    result = prime * result + (int) (temp ^ (temp >>> 32));
    // 1231 and 1237 are the constants Boolean.hashCode uses for true and false.
    result = prime * result + (residualProvided ? 1231 : 1237);
    result = prime * result + ((unit == null) ? 0 : unit.hashCode());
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
    // Exact class match, so an instance of a subclass never equals a CompoundResultImpl.
    if (getClass() != obj.getClass()) {
      return false;
    }
    CompoundResultImpl other = (CompoundResultImpl) obj;
    if (Double.doubleToLongBits(residual) != Double.doubleToLongBits(other.residual)) {
      return false;
    }
    if (residualProvided != other.residualProvided) {
      return false;
    }
    if (unit == null) {
      if (other.unit != null) {
        return false;
      }
    } else if (!unit.equals(other.unit)) {
      return false;
    }
    if (Double.doubleToLongBits(value) != Double.doubleToLongBits(other.value)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return "CompoundResultImpl [unit=" + unit + ", residual=" + residual + ", value=" + value
        + ", residualProvided=" + residualProvided + "]";
  }

  @Override
  public Score getAsScore() {
    // could build one here if somebody is interested?
    return null;
  }

  @Override
  public CompoundResult clone() {
    // Field-by-field copy; the unit string is shared with the original.
    try {
      return (CompoundResult) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException(e); // cannot happen
    }
  }

}
