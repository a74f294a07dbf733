/*
 * Settings for an export: which result levels to include, whether only explicitly selected results
 * are accepted, and whether unknown scores are kept. Four shared presets cover the common cases,
 * built from level sets that drop one ResultLevelType from the full enum.
 */
package com.nornetec.arielle.benchmarkresult.impl;

import com.nornetec.arielle.model.types.ResultLevelType;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

public final class BenchmarkResultConfig {

  /**
   * Every ResultLevelType except OVERALL, computed from values() so that added enum constants are
   * included without editing this set.
   */
  public static final ImmutableSet<ResultLevelType> ALL_LEVEL_TYPES_BUT_OVERALL =
      ImmutableSet.copyOf(Sets.difference(
          ImmutableSet.copyOf(ResultLevelType.values()),
          ImmutableSet.of(ResultLevelType.OVERALL)
      ));

  public static final ImmutableSet<ResultLevelType> ALL_LEVEL_TYPES_BUT_LOWEST =
      ImmutableSet.copyOf(Sets.difference(
          ImmutableSet.copyOf(ResultLevelType.values()),
          ImmutableSet.of(ResultLevelType.TEST_SECONDARY)
      ));

  public static final ImmutableSet<ResultLevelType> ALL_LEVEL_TYPES =
      ImmutableSet.copyOf(ImmutableSet.copyOf(ResultLevelType.values()));

  /**
   * Built through the short constructor, so it accepts only explicitly selected results and leaves
   * unknown scores out.
   */
  public static final BenchmarkResultConfig HTML_DEFAULTS = new BenchmarkResultConfig(
      ALL_LEVEL_TYPES_BUT_OVERALL);

  public static final BenchmarkResultConfig XML_DEFAULTS = new BenchmarkResultConfig(
      ALL_LEVEL_TYPES_BUT_LOWEST, false, false
  );

  public static final BenchmarkResultConfig ALL_RESULTS_DEFAULTS = new BenchmarkResultConfig(
      ALL_LEVEL_TYPES, false, true);

  public static final BenchmarkResultConfig STRUCTURED_DATA = new BenchmarkResultConfig(
      ALL_LEVEL_TYPES, true, false);

  public final ImmutableSet<ResultLevelType> levelTypes;

  public final boolean acceptOnlyExplicitlySelected;

  /**
   * The only mutable field; the presets are shared static instances, so calling
   * setUnknownScoresIncluded on one changes it for every caller that uses that preset.
   */
  private boolean unknownScoresIncluded;

  public BenchmarkResultConfig(ImmutableSet<ResultLevelType> levelTypes,
      boolean acceptOnlyExplicitlySelected, boolean unknownScoresIncluded) {
    this.levelTypes = levelTypes;
    this.acceptOnlyExplicitlySelected = acceptOnlyExplicitlySelected;
    this.unknownScoresIncluded = unknownScoresIncluded;
  }

  BenchmarkResultConfig(ImmutableSet<ResultLevelType> levelTypes) {
    this(levelTypes, true, false);
  }

  public ImmutableSet<ResultLevelType> getLevelTypes() {
    return levelTypes;
  }

  public boolean isAcceptOnlyExplicitlySelected() {
    return acceptOnlyExplicitlySelected;
  }

  public boolean isUnknownScoresIncluded() {
    return unknownScoresIncluded;
  }

  public void setUnknownScoresIncluded(boolean unknownScoresIncluded) {
    this.unknownScoresIncluded = unknownScoresIncluded;
  }
}
