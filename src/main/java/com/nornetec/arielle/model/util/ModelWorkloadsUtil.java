/*
 * Flattens the workloads of every workload set in a BenchmarkRunState into one immutable list, set
 * by set in order. getPresentWorkloadTypes builds on getWorkloads and maps that list to workload
 * types.
 */
package com.nornetec.arielle.model.util;

import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.Workload;
import com.nornetec.arielle.model.WorkloadSet;
import com.nornetec.arielle.model.types.WorkloadType;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class ModelWorkloadsUtil {
  public static ImmutableList<WorkloadType> getPresentWorkloadTypes(BenchmarkRunState bmRunState) {
    ImmutableList.Builder<WorkloadType> builder = ImmutableList.builder();
    
    // Only present workloads are listed, not those merely selected.
    
    ImmutableList<Workload> workloads = getWorkloads(bmRunState);
    // One type per workload, so a type shared by several workloads appears several times.
    for (Workload workload : workloads) {
      builder.add(workload.getType());
    }
    
    return builder.build();
  }

  public static ImmutableList<Workload> getWorkloads(BenchmarkRunState bmRunState) {
    List<WorkloadSet> sets = bmRunState.getSets();
    ImmutableList.Builder<Workload> builder = ImmutableList.builder();

    for (WorkloadSet set : sets) {
      List<Workload> workloads = set.getWorkloads();
      // Iterating a null list would throw a NullPointerException, so a null list is treated as an
      // empty one.
      if (workloads == null) {
        continue; // set has no workloads
      }
      
      for (Workload workload : workloads) {
        builder.add(workload);
      }
    }
    
    return builder.build();
  }
}
