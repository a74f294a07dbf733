/*
 * Immutable pairing of a workload type with the version installed for it. Value equality covers
 * both fields, so instances work as set members or map keys.
 */
package com.nornetec.arielle.model;

import com.nornetec.arielle.model.types.WorkloadType;

public class InstalledWorkload {

  private final WorkloadType workloadType;
  private final Version version;

  public InstalledWorkload(WorkloadType workloadType, Version version) {
    this.workloadType = workloadType;
    this.version = version;
  }

  public Version getVersion() {
    return version;
  }

  public WorkloadType getWorkloadType() {
    return workloadType;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    InstalledWorkload that = (InstalledWorkload) o;

    // Versions are compared with a null-tolerant equals, while workload types are compared by
    // reference.
    if (version != null ? !version.equals(that.version) : that.version != null) {
      return false;
    }
    return workloadType == that.workloadType;
  }

  @Override
  public int hashCode() {
    int result = version != null ? version.hashCode() : 0;
    result = 31 * result + (workloadType != null ? workloadType.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "InstalledWorkload{" +
        "version=" + version +
        ", workloadType=" + workloadType +
        '}';
  }
}
