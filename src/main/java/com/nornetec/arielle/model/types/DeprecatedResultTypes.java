/*
 * Three static tables are derived in sequence: a forward multimap from each current result type to
 * the one deprecated type it supersedes, its inverse, and the inverse's key set. Java initialises
 * static fields in textual order, so the inverse and the set must stay below the forward map;
 * moving them above would read a null field during class loading.
 */
package com.nornetec.arielle.model.types;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;

/**
 * Maps current result types to the deprecated result types they replace, and back.
 */
public class DeprecatedResultTypes {

  /**
   * Many current types share one deprecated target: the three PCM8 creative variants all map to
   * PCM8_CREATIVE_SCORE, and all thirteen battery entries, PCM85 ones included, map to
   * PCM8_ESTIMATED_BATTERY_LIFE. Each key appears once, so a forward lookup yields at most one
   * type.
   */
  public static final ImmutableMultimap<ResultType, ResultType> GOOD_RESULT_TYPES_TO_DEPRECATED_TYPES = ImmutableMultimap
      .<ResultType, ResultType>builder()
      .put(ResultType.PCM8_CREATIVE_SCORE_CONVENTIONAL, ResultType.PCM8_CREATIVE_SCORE)
      .put(ResultType.PCM8_CREATIVE_SCORE_ACCELERATED, ResultType.PCM8_CREATIVE_SCORE)
      .put(ResultType.PCM8_CREATIVE_SCORE_CUSTOM, ResultType.PCM8_CREATIVE_SCORE)
      .put(ResultType.PCM8_HOME_SCORE_CONVENTIONAL, ResultType.PCM8_HOME_SCORE)
      .put(ResultType.PCM8_HOME_SCORE_ACCELERATED, ResultType.PCM8_HOME_SCORE)
      .put(ResultType.PCM8_HOME_SCORE_CUSTOM, ResultType.PCM8_HOME_SCORE)
      .put(ResultType.PCM85_CREATIVE_SCORE_CONVENTIONAL, ResultType.PCM85_CREATIVE_SCORE)
      .put(ResultType.PCM85_CREATIVE_SCORE_ACCELERATED, ResultType.PCM85_CREATIVE_SCORE)
      .put(ResultType.PCM85_CREATIVE_SCORE_CUSTOM, ResultType.PCM85_CREATIVE_SCORE)
      .put(ResultType.PCM85_HOME_SCORE_CONVENTIONAL, ResultType.PCM85_HOME_SCORE)
      .put(ResultType.PCM85_HOME_SCORE_ACCELERATED, ResultType.PCM85_HOME_SCORE)
      .put(ResultType.PCM85_HOME_SCORE_CUSTOM, ResultType.PCM85_HOME_SCORE)
      .put(ResultType.PCM85_WORK_SCORE_CONVENTIONAL, ResultType.PCM85_WORK_SCORE)
      .put(ResultType.PCM85_WORK_SCORE_ACCELERATED, ResultType.PCM85_WORK_SCORE)
      .put(ResultType.PCM85_WORK_SCORE_CUSTOM, ResultType.PCM85_WORK_SCORE)
      .put(ResultType.PCM8_ADOBE_CREATIVE_SUITE_BATTERY_SCORE, ResultType.PCM8_ESTIMATED_BATTERY_LIFE)
      .put(ResultType.PCM8_MICROSOFT_OFFICE_BATTERY_SCORE, ResultType.PCM8_ESTIMATED_BATTERY_LIFE)
      .put(ResultType.PCM8_CREATIVE_BATTERY_SCORE_CONVENTIONAL, ResultType.PCM8_ESTIMATED_BATTERY_LIFE)
      .put(ResultType.PCM8_CREATIVE_BATTERY_SCORE_ACCELERATED, ResultType.PCM8_ESTIMATED_BATTERY_LIFE)
      .put(ResultType.PCM8_HOME_BATTERY_SCORE_CONVENTIONAL, ResultType.PCM8_ESTIMATED_BATTERY_LIFE)
      .put(ResultType.PCM8_HOME_BATTERY_SCORE_ACCELERATED, ResultType.PCM8_ESTIMATED_BATTERY_LIFE)
      .put(ResultType.PCM8_WORK_BATTERY_SCORE, ResultType.PCM8_ESTIMATED_BATTERY_LIFE)
      .put(ResultType.PCM85_CREATIVE_BATTERY_SCORE_CONVENTIONAL, ResultType.PCM8_ESTIMATED_BATTERY_LIFE)
      .put(ResultType.PCM85_CREATIVE_BATTERY_SCORE_ACCELERATED, ResultType.PCM8_ESTIMATED_BATTERY_LIFE)
      .put(ResultType.PCM85_HOME_BATTERY_SCORE_CONVENTIONAL, ResultType.PCM8_ESTIMATED_BATTERY_LIFE)
      .put(ResultType.PCM85_HOME_BATTERY_SCORE_ACCELERATED, ResultType.PCM8_ESTIMATED_BATTERY_LIFE)
      .put(ResultType.PCM85_WORK_BATTERY_SCORE_CONVENTIONAL, ResultType.PCM8_ESTIMATED_BATTERY_LIFE)
      .put(ResultType.PCM85_WORK_BATTERY_SCORE_ACCELERATED, ResultType.PCM8_ESTIMATED_BATTERY_LIFE)
      .build();

  /**
   * Inverting turns many-to-one into one-to-many, so looking up PCM8_ESTIMATED_BATTERY_LIFE here
   * returns all thirteen battery types, and PCM85_WORK_SCORE returns its three work variants.
   */
  public static final ImmutableMultimap<ResultType, ResultType> DEPRECATED_RESULT_TYPES_TO_GOOD_TYPES =
      GOOD_RESULT_TYPES_TO_DEPRECATED_TYPES.inverse();

  /**
   * Holds the six distinct deprecated types; keySet collapses the repeated inverse keys, so a type
   * is listed once however many current types replace it.
   */
  public static final ImmutableSet<ResultType> DEPRECATED_RESULT_TYPES =
      DEPRECATED_RESULT_TYPES_TO_GOOD_TYPES.keySet();

}
