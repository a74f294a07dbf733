package com.nornetec.arielle.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.nornetec.arielle.model.structure.SettingSource;
import com.nornetec.arielle.model.types.WorkloadSetType;
import com.nornetec.arielle.model.types.WorkloadType;
import com.google.common.collect.ImmutableList;

/**
 * Contains the workloads of one workload set.
 */
public class WorkloadSet extends AbstractWorkloadSettingSource
    implements SettingSource<ConcreteSetting> {

  private ImmutableList<Workload> workloads = ImmutableList.of();
  /**
   * Stays -1 until setIndex is called. It takes part in equals and hashCode.
   */
  private int index = -1;
  private WorkloadSetType type;


  public WorkloadSet(BenchmarkRunState parent) {
    // The type stays null until setType is called.
    this(null, parent);
  }

  public WorkloadSet(WorkloadSetType type, BenchmarkRunState parent) {
    this.setParent(parent);
    this.type = type;
  }

  /**
  * Returns the BenchmarkRunState associated with this workload set.
  * @return the parent BenchmarkRunState of this object, or null if the parent is something else
  */
  @JsonIgnore
  public BenchmarkRunState getParentBenchmarkRunState() {
    SettingSource<ConcreteSetting> parent = getParent();
    return parent instanceof BenchmarkRunState ? (BenchmarkRunState) parent : null;
  }

  public WorkloadSetType getType() {
    return type;
  }

  public void setType(WorkloadSetType type) {
    this.type = type;
  }

  /** Return all the workloads of this workload set. */
  public ImmutableList<Workload> getWorkloads() {
    return workloads;
  }

  /** Add a workload to this workload set. */
  public void addWorkload(Workload workload) {
    // The list is immutable, so each add copies it into a new list, costing time linear in its
    // size. The builder rejects a null workload with a NullPointerException.
    ImmutableList.Builder<Workload> builder = ImmutableList.builder();
    builder.addAll(getWorkloads());
    builder.add(workload);
    setWorkloads(builder.build());
  }

  public void setWorkloads(ImmutableList<Workload> results) {
    this.workloads = results;
  }

  /**
   * Returns the first workload in the set.
   *
   * @return first workload in the workload set, or null if there aren't any.
   */
  public Workload getFirstWorkload() {
    Workload workload = null;

    // A null list, which setWorkloads allows, is treated like an empty one.
    if (workloads != null && !workloads.isEmpty()) {
      workload = workloads.get(0);
    }

    return workload;
  }

  /**
   * Returns the workload by workload type.
   *
   * @param workloadType WorkloadType to find
   * @return Workload of given type, otherwise null
   */
  @JsonIgnore
  public Workload getWorkloadByType(WorkloadType workloadType) {
    Workload retWorkload = null;

    // Types are compared by reference and the first match in list order wins. Later workloads of
    // the same type are never returned.
    for (Workload workload : this.workloads) {
      if (workload.getType() == workloadType) {
        retWorkload = workload;
        break;
      }
    }

    return retWorkload;
  }

  public int getIndex() {
    return index;
  }

  public void setIndex(int index) {
    this.index = index;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    // Type, index and workloads are all mutable, so changing them while the set is held in a
    // hash-based collection breaks lookups there.
    int result = super.hashCode();
    result = prime * result + index;
    result = prime * result + (type == null ? 0 : type.hashCode());
    result = prime * result + (workloads != null ? workloads.hashCode() : 0);
    return result;
  }

  /**
   * @return the number of workloads in this set
   */
  public int countWorkloads() {
    return workloads.size();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    // The inherited state is compared before the class check, so it must match as well as the
    // fields below.
    if (!super.equals(obj)) {
      return false;
    }

    if (getClass() != obj.getClass()) {
      return false;
    }

    WorkloadSet other = (WorkloadSet) obj;

    if (index != other.index) {
      return false;
    }

    if (type == null) {
      if (other.type != null) {
        return false;
      }
    } else if (!type.equals(other.type)) {
      return false;
    }

    if (workloads == null) {
      if (other.workloads != null) {
        return false;
      }
    } else if (!workloads.equals(other.workloads)) {
      return false;
    }

    return true;
  }

  @Override
  public String toString() {
    return "WorkloadSet [type=" + type + ", workloads=" + workloads.size() + ", index=" + index
        + "]";
  }


}
