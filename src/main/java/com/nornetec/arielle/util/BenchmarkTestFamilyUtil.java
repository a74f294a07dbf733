/*
 * Maps a set of selected test-and-preset types to the distinct benchmark test families they belong
 * to.
 */
package com.nornetec.arielle.util;

import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.google.common.collect.ImmutableSet;

public class BenchmarkTestFamilyUtil {
  public static ImmutableSet<BenchmarkTestFamily> getBenchmarkTestFamilies(
      ImmutableSet<TestAndPresetType> selectedTestAndPresetTypes) {
    // The set builder drops repeats, so several types of one family give one entry; an empty input
    // gives an empty set.
    ImmutableSet.Builder<BenchmarkTestFamily> builder = new ImmutableSet.Builder<BenchmarkTestFamily>();
    for (TestAndPresetType selectedTestAndPresetType : selectedTestAndPresetTypes) {
      builder.add(selectedTestAndPresetType.getBenchmarkTestFamily());
    }
    return builder.build();
  }

}
