/*
 * Copies workload set data from a BenchmarkRunState into immutable lists: the selected set types,
 * the types of the sets actually present, and the sets themselves. Each list keeps the order in
 * which the state returns its items.
 */
package com.nornetec.arielle.model.util;

import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.WorkloadSet;
import com.nornetec.arielle.model.types.WorkloadSetType;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class ModelWorkloadSetsUtil {
  public static ImmutableList<WorkloadSetType> getSelectedWorkloadSetTypes(BenchmarkRunState bmRunState) {
    // copyOf takes a snapshot, so later changes to the state do not appear in the result; a null
    // element makes it throw.
    return ImmutableList.copyOf(bmRunState.getSelectedWorkloadSetTypes());
  }
  
  public static ImmutableList<WorkloadSetType> getPresentWorkloadSetTypes(BenchmarkRunState bmRunState) {
    List<WorkloadSet> sets = bmRunState.getSets();
    
    ImmutableList.Builder<WorkloadSetType> builder = new ImmutableList.Builder<WorkloadSetType>();
    // Each present set adds its type once, so duplicate types are kept, and a null type makes add
    // throw.
    for (WorkloadSet set : sets) {
      builder.add(set.getType());
    }

    return builder.build();
  }

  public static ImmutableList<WorkloadSet> getWorkloadSets(BenchmarkRunState bmRunState) {
    List<WorkloadSet> sets = bmRunState.getSets();
    
    ImmutableList.Builder<WorkloadSet> builder = new ImmutableList.Builder<WorkloadSet>();
    for (WorkloadSet set : sets) {
      builder.add(set);
    }

    return builder.build();
  }
}
