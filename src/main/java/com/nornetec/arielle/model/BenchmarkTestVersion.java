/*
 * Identifies a benchmark test by its test-and-preset type plus a changeable version. Both
 * constructors reject TestAndPresetType.UNKNOWN with an IllegalArgumentException. After
 * construction the type is fixed, while the version can be replaced through setVersion. Equality
 * and hashing cover both fields.
 */
package com.nornetec.arielle.model;

import com.nornetec.arielle.model.types.TestAndPresetType;
import com.google.common.base.Preconditions;

/** Identifies a benchmark as type and version. */
public class BenchmarkTestVersion {

  private final TestAndPresetType testAndPresetType;
  private Version version;

  public BenchmarkTestVersion(TestAndPresetType testAndPresetType, Version version) {
    Preconditions.checkArgument(testAndPresetType != TestAndPresetType.UNKNOWN);
    this.testAndPresetType = testAndPresetType;
    this.version = version;
  }


  /**
   * Leaves the version null. equals treats two null versions as equal, so two unversioned
   * instances of one type compare equal.
   */
  public BenchmarkTestVersion(TestAndPresetType testAndPresetType) {
    Preconditions.checkArgument(testAndPresetType != TestAndPresetType.UNKNOWN);
    this.testAndPresetType = testAndPresetType;
  }

  public TestAndPresetType getTestAndPresetType() {
    return testAndPresetType;
  }

  public Version getVersion() {
    return version;
  }

  public void setVersion(Version version) {
    this.version = version;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((testAndPresetType == null) ? 0 : testAndPresetType.hashCode());
    // The version takes part in the hash, so replacing it on an instance held in a hash-based
    // collection changes where that instance belongs.
    result = prime * result + ((version == null) ? 0 : version.hashCode());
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
    BenchmarkTestVersion other = (BenchmarkTestVersion) obj;
    if (testAndPresetType == null) {
      if (other.testAndPresetType != null) {
        return false;
      }
    } else if (!testAndPresetType.equals(other.testAndPresetType)) {
      return false;
    }
    if (version == null) {
      return (other.version == null);
    } else {
      return version.equals(other.version);
    }
  }

  @Override
  public String toString() {
    return "[testAndPresetType=" + testAndPresetType + ", version=" + version + "]";
  }
}
