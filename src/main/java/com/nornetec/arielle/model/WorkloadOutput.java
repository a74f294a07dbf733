/*
 * Pairs an output type with its string value in an immutable object that compares and hashes by
 * both fields.
 */
package com.nornetec.arielle.model;

import com.google.common.base.Objects;
import com.nornetec.arielle.model.types.OutputItemType;

/**
 * An output of a workload other than a result, such as the OpenCL device it ran on.
 */
public class WorkloadOutput {

  private final OutputItemType type;
  private final String value;

  public WorkloadOutput(OutputItemType type, String value) {
    this.type = type;
    this.value = value;
  }

  public OutputItemType getType() {
    return type;
  }

  public String getValue() {
    return value;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof WorkloadOutput)) {
      return false;
    }
    WorkloadOutput other = (WorkloadOutput) obj;
    // The enum type is compared by identity, which is exact for enum constants, and Objects.equal
    // accepts a null value on either side.
    return type == other.type && Objects.equal(value, other.value);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(type, value);
  }

  @Override
  public String toString() {
    return "WorkloadOutput [type=" + type + ", value=" + value + "]";
  }
}
