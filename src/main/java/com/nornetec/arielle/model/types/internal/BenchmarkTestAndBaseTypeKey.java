/*
 * Holds a benchmark test family, a result base type and a preset in final fields so the trio can
 * act as a single map key. hashCode and equals both cover all three fields, and equal keys share a
 * hash. forResultType turns one ResultType into one key per benchmark test family it lists.
 */
package com.nornetec.arielle.model.types.internal;

import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.ResultBaseType;
import com.nornetec.arielle.model.types.ResultType;
import com.google.common.collect.ImmutableList;

/**
 * A key made of a benchmark test family, a result base type and a preset.
 */
public final class BenchmarkTestAndBaseTypeKey {
  private final BenchmarkTestFamily bmTest;
  private final ResultBaseType resultBaseType;
  private final Preset preset;

  public BenchmarkTestAndBaseTypeKey(BenchmarkTestFamily test, ResultBaseType resultBaseType, Preset preset) {
    this.bmTest = test;
    this.resultBaseType = resultBaseType;
    this.preset = preset;
  }

  /**
   * Because ResultType has multiple benchmark test families but BenchmarkTestAndBaseTypeKey
   * has only one, a key is created for each benchmark test family of the type.
   */
  public static ImmutableList<BenchmarkTestAndBaseTypeKey> forResultType(ResultType type) {
    ImmutableList.Builder<BenchmarkTestAndBaseTypeKey> builder = ImmutableList.builder();
    
    // Each listed family yields one key with the type's base type and preset, in iteration order;
    // a type with no families gives an empty list.
    for (BenchmarkTestFamily test : type.getBenchmarkTests()) {
      builder.add(new BenchmarkTestAndBaseTypeKey(test, type.getResultBaseType(), type.getPreset()));
    }
    
    return builder.build();
  }
  
  public String toString() {
    return "[" + bmTest + ", " + resultBaseType + ", " + preset + "]";
  }
  
  public int hashCode() {
    // A null field contributes 0, so a key with all three fields null hashes to 31*(31*(31*1)) =
    // 29791.
    final int prime = 31;
    int result = 1;
    result = prime * result + ((bmTest == null) ? 0 : bmTest.hashCode());
    result = prime * result + ((preset == null) ? 0 : preset.hashCode());
    result = prime * result + ((resultBaseType != null) ? resultBaseType.hashCode() : 0);
    return result;
  }

  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    BenchmarkTestAndBaseTypeKey other = (BenchmarkTestAndBaseTypeKey) obj;
    // Fields are compared by reference rather than with equals(), and two nulls count as a match.
    if (bmTest != other.bmTest)
      return false;
    if (preset != other.preset)
      return false;
    if (resultBaseType != other.resultBaseType)
      return false;
    return true;
  }
}
