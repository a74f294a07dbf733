/*
 * Pairs a benchmark test family with a preset as a key. Equality compares both fields by
 * reference, the hash combines both with the factor 31, and toString joins their short names with
 * a hyphen.
 */
package com.nornetec.arielle.model.types.internal;

import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.Preset;

/**
 * A key made of a benchmark test family and a preset.
 */
public final class TestAndPresetKey {
  public final BenchmarkTestFamily benchmarkTestFamily;
  public final Preset preset;

  public TestAndPresetKey(BenchmarkTestFamily test, Preset preset) {
    this.benchmarkTestFamily = test;
    this.preset = preset;
  }

  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((benchmarkTestFamily == null) ? 0 : benchmarkTestFamily.hashCode());
    result = prime * result + ((preset != null) ? preset.hashCode() : 0);
    
    return result;
  }

  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    TestAndPresetKey other = (TestAndPresetKey) obj;
    // Reference comparison, so two null fields count as equal.
    if (benchmarkTestFamily != other.benchmarkTestFamily)
      return false;
    if (preset != other.preset)
      return false;
    
    return true;
  }

  public String toString() {
    // Needs both fields to be non-null, whereas hashCode and equals accept nulls.
    return benchmarkTestFamily.getShortName() + "-" + preset.getShortName();
  }
}
