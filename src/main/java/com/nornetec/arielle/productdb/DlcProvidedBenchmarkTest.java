/*
 * Pairs one benchmark test type provided by a DLC with its DlcProvidedTestFlag set. Jackson
 * creates one for each providedBenchmarkTests element, and DlcDefinition.getBenchmarkTests reads
 * the type back.
 */
package com.nornetec.arielle.productdb;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;

public class DlcProvidedBenchmarkTest {
  @Nonnull
  private final TestAndPresetType benchmarkTest;
  @Nonnull
  private final ImmutableSet<DlcProvidedTestFlag> flags;

  /**
   * A null or UNKNOWN test type, or a null flag set, makes construction throw, which fails
   * deserialization of the enclosing dlcs.json; built objects therefore always name a real test.
   */
  @JsonCreator
  public DlcProvidedBenchmarkTest(@JsonProperty("benchmarkTest") TestAndPresetType benchmarkTest,
                                   @JsonProperty("flags") @Nonnull ImmutableSet<DlcProvidedTestFlag> flags) {
    Preconditions.checkNotNull(benchmarkTest);
    Preconditions.checkArgument(benchmarkTest!= TestAndPresetType.UNKNOWN);
    Preconditions.checkNotNull(flags);
    this.benchmarkTest = benchmarkTest;
    this.flags = flags;
  }

  @Nonnull
  public TestAndPresetType getBenchmarkTest() {
    return this.benchmarkTest;
  }

  @Nonnull
  public ImmutableSet<DlcProvidedTestFlag> getFlags() {
    return this.flags;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
                  .add("benchmarkTest", this.benchmarkTest)
                  .add("flags", this.flags)
                  .toString();
  }
}
