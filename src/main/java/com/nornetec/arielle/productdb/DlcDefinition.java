/*
 * Immutable description of one DLC, built by Jackson from the elements of a dlcs.json array. It
 * holds a name, a set of DlcFlag values, and the benchmark tests the DLC provides, each with its
 * own flags. getBenchmarkTests reduces the provided tests to their TestAndPresetType values, in
 * file order.
 */
package com.nornetec.arielle.productdb;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;

/**
 * DlcDefinition specifies what is contained in a DLC
 */
public class DlcDefinition {
  @Nonnull
  private final String dlcName;
  @Nonnull
  private final ImmutableSet<DlcFlag> flags;
  @Nonnull
  private final ImmutableList<DlcProvidedBenchmarkTest> providedBenchmarkTests;

  /**
   * Jackson entry point. Only dlcName is checked for null; a missing providedBenchmarkTests
   * becomes an empty list, and flags is stored as given.
   */
  @JsonCreator
  public DlcDefinition(@JsonProperty("dlcName") @Nonnull String dlcName,
                       @JsonProperty("providedBenchmarkTests") @Nonnull ImmutableList<DlcProvidedBenchmarkTest> providedBenchmarkTests,
                       @JsonProperty("flags") @Nonnull ImmutableSet<DlcFlag> flags
                       ) {
    this.flags = flags;
    Preconditions.checkNotNull(dlcName);
    this.dlcName = dlcName;
    if(providedBenchmarkTests == null) {
      this.providedBenchmarkTests = ImmutableList.of();
    } else {
      this.providedBenchmarkTests = providedBenchmarkTests;
    }
  }

  /**
   * Name-only form, with no provided tests and no flags.
   */
  public DlcDefinition(final String dlcName) {
    this(dlcName,ImmutableList.of(),ImmutableSet.of());
  }

  @Nonnull
  public String getDlcName() {
    return dlcName;
  }

  @Nonnull
  public ImmutableList<DlcProvidedBenchmarkTest> getProvidedBenchmarkTests() {
    return this.providedBenchmarkTests;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
                  .add("dlcName", this.dlcName)
                  .add("flags",this.flags)
                  .add("providedBmTests", this.providedBenchmarkTests)
                  .toString();
  }

  @Nonnull
  public ImmutableSet<DlcFlag> getFlags() {
    return this.flags;
  }

  @JsonIgnore
  public ImmutableList<TestAndPresetType> getBenchmarkTests() {
    ImmutableList.Builder<TestAndPresetType> b = new ImmutableList.Builder<>();
    for(DlcProvidedBenchmarkTest providedBenchmarkTest : providedBenchmarkTests) {
      b.add(providedBenchmarkTest.getBenchmarkTest());
    }
    return b.build();
  }
}
