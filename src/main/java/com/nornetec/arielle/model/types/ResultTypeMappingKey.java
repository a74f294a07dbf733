/*
 * Value key pairing a workload type with a result position; ResultTypeMapping uses it as its
 * multimap key, and uses its getPreset in the preset check.
 */
package com.nornetec.arielle.model.types;

final class ResultTypeMappingKey {

  private final WorkloadType workloadType;
  private final ResultPosition resultPosition;

  public ResultTypeMappingKey(WorkloadType workloadType, ResultPosition resultPosition) {
    this.workloadType = workloadType;
    this.resultPosition = resultPosition;
  }


  @Override
  public String toString() {
    return "[" + workloadType + ", " + resultPosition + "]";
  }


  public WorkloadType getWorkloadType() {
    return workloadType;
  }


  public ResultPosition getResultPosition() {
    return resultPosition;
  }

  public Preset getPreset() {
    return workloadType.getPreset();
  }

  @Override
  public int hashCode() {
    // Computes 31 * (31 + position hash) + workload hash, counting a null field as 0.
    final int prime = 31;
    int result = 1;
    result = prime * result + ((resultPosition == null) ? 0 : resultPosition.hashCode());
    result = prime * result + ((workloadType != null) ? workloadType.hashCode() : 0);
    return result;
  }


  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null) return false;
    if (getClass() != obj.getClass()) return false;
    ResultTypeMappingKey other = (ResultTypeMappingKey) obj;
    // Both fields compare by reference, consistent with hashCode: equal keys share identical
    // fields and so equal hashes.
    if (this.resultPosition != other.resultPosition) return false;
    if (this.workloadType != other.workloadType) return false;
    return true;
  }

}
