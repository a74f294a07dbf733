/*
 * Pairs a benchmark test version with a run type that says whether and how that test is selected
 * to run. The selection queries delegate to the held TestRunType. The test-and-preset accessors
 * delegate to the held BenchmarkTestVersion, so the version must be set before
 * getTestAndPresetType or getTestAndPresetKey is called. Equality and hashing use both fields.
 */
package com.nornetec.arielle.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.arielle.model.types.TestRunType;
import com.nornetec.arielle.model.types.internal.TestAndPresetKey;

/** Contains information about tests that can or are to be run. */
public class BenchmarkTestInfoItem {

  /**
   * Starts as UNKNOWN, so the no-argument constructor also leaves a non-null run type.
   */
  private TestRunType testRunType = TestRunType.UNKNOWN;

  private BenchmarkTestVersion benchmarkTestVersion;

  public BenchmarkTestInfoItem() {}

  public BenchmarkTestInfoItem(BenchmarkTestVersion benchmarkTestVersion) {
    this.benchmarkTestVersion = benchmarkTestVersion;
    this.testRunType = TestRunType.UNKNOWN;
  }

  public BenchmarkTestInfoItem(
      BenchmarkTestVersion benchmarkTestVersion, TestRunType testRunType) {
    this.benchmarkTestVersion = benchmarkTestVersion;
    this.testRunType = testRunType;
  }

  public BenchmarkTestVersion getBenchmarkTestVersion() {
    return benchmarkTestVersion;
  }

  public void setBenchmarkTestVersion(BenchmarkTestVersion benchmarkTestVersion) {
    this.benchmarkTestVersion = benchmarkTestVersion;
  }

  public TestRunType getTestRunType() {
    return testRunType;
  }

  public TestAndPresetType getTestAndPresetType() {
    return getBenchmarkTestVersion().getTestAndPresetType();
  }

  public void setTestRunType(TestRunType testRunType) {
    this.testRunType = testRunType;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Combines both hashes with the usual factor 31. With version hash v and run type hash r the
    // result is 31 * (31 + v) + r, and a null field counts as 0.
    result =
        prime * result + ((benchmarkTestVersion == null) ? 0 : benchmarkTestVersion.hashCode());
    result = prime * result + ((testRunType == null) ? 0 : testRunType.hashCode());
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
    if (getClass() != obj.getClass()) {
      return false;
    }
    BenchmarkTestInfoItem other = (BenchmarkTestInfoItem) obj;
    if (benchmarkTestVersion == null) {
      if (other.benchmarkTestVersion != null) {
        return false;
      }
    } else if (!benchmarkTestVersion.equals(other.benchmarkTestVersion)) {
      return false;
    }
    return (testRunType == other.testRunType);
  }

  @Override
  public String toString() {
    return "[benchmarkTestVersion=" + benchmarkTestVersion + ", testRunType=" + testRunType + "]";
  }

  /**
   * Jackson skips this getter. isSelectedToRun below has no such annotation, so Jackson picks it
   * up as a boolean property.
   */
  @JsonIgnore
  public boolean isExplicitlySelectedToRun() {
    return getTestRunType().isExplicitlySelectedToRun();
  }

  /**
   * Builds a fresh key from the family and preset of the version's test type. The version number
   * is not part of the key, so different versions of one test give equal inputs to the key.
   */
  public TestAndPresetKey getTestAndPresetKey() {
    TestAndPresetType testAndPresetType = benchmarkTestVersion.getTestAndPresetType();
    return new TestAndPresetKey(
        testAndPresetType.getBenchmarkTestFamily(), testAndPresetType.getPreset());
  }

  public boolean isSelectedToRun() {
    return getTestRunType().isSelectedToRun();
  }
}
