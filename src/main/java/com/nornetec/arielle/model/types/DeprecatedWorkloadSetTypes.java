/*
 * Keeps a fixed table from ten deprecated workload set types to the two types that replace each,
 * and derives from it a reverse map and the set of deprecated types. The derived fields are
 * computed from the table during class initialisation, so adding a pair of put calls to the
 * builder updates all three without further edits.
 */
package com.nornetec.arielle.model.types;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;

import java.util.Map;

/**
 * Maps the deprecated workload set types, which carry no preset, to the CONVENTIONAL and
 * ACCELERATED set types that replace them, and back.
 */
public class DeprecatedWorkloadSetTypes {

  /**
   * Each deprecated set type maps to its CONVENTIONAL and its ACCELERATED variant, in that order.
   */
  public static final ImmutableMultimap<WorkloadSetType, WorkloadSetType> DEPRECATED_WORKLOAD_SET_TYPES_TO_GOOD_TYPES = ImmutableMultimap
      .<WorkloadSetType, WorkloadSetType>builder()
      .put(WorkloadSetTypeEnum.PCM8_BATCH_VIDEO_EDITING2, WorkloadSetTypeEnum.PCM8_BATCH_VIDEO_EDITING2_CONVENTIONAL)
      .put(WorkloadSetTypeEnum.PCM8_BATCH_VIDEO_EDITING2, WorkloadSetTypeEnum.PCM8_BATCH_VIDEO_EDITING2_ACCELERATED)
      .put(WorkloadSetTypeEnum.PCM8_VIDEO_CHAT, WorkloadSetTypeEnum.PCM8_VIDEO_CHAT_CONVENTIONAL)
      .put(WorkloadSetTypeEnum.PCM8_VIDEO_CHAT, WorkloadSetTypeEnum.PCM8_VIDEO_CHAT_ACCELERATED)
      .put(WorkloadSetTypeEnum.PCM8_VIDEO_GROUP_CHAT, WorkloadSetTypeEnum.PCM8_VIDEO_GROUP_CHAT_CONVENTIONAL)
      .put(WorkloadSetTypeEnum.PCM8_VIDEO_GROUP_CHAT, WorkloadSetTypeEnum.PCM8_VIDEO_GROUP_CHAT_ACCELERATED)
      .put(WorkloadSetTypeEnum.PCM85_VIDEO_CHAT, WorkloadSetTypeEnum.PCM85_VIDEO_CHAT_CONVENTIONAL)
      .put(WorkloadSetTypeEnum.PCM85_VIDEO_CHAT, WorkloadSetTypeEnum.PCM85_VIDEO_CHAT_ACCELERATED)
      .put(WorkloadSetTypeEnum.PCM85_VIDEO_GROUP_CHAT, WorkloadSetTypeEnum.PCM85_VIDEO_GROUP_CHAT_CONVENTIONAL)
      .put(WorkloadSetTypeEnum.PCM85_VIDEO_GROUP_CHAT, WorkloadSetTypeEnum.PCM85_VIDEO_GROUP_CHAT_ACCELERATED)
      .put(WorkloadSetTypeEnum.PCM85_LIBRE_OFFICE_CALC, WorkloadSetTypeEnum.PCM85_LIBRE_OFFICE_CALC_CONVENTIONAL)
      .put(WorkloadSetTypeEnum.PCM85_LIBRE_OFFICE_CALC, WorkloadSetTypeEnum.PCM85_LIBRE_OFFICE_CALC_ACCELERATED)
      .put(WorkloadSetTypeEnum.PCM85_ADVANCED_PHOTO_EDITING1, WorkloadSetTypeEnum.PCM85_ADVANCED_PHOTO_EDITING1_CONVENTIONAL)
      .put(WorkloadSetTypeEnum.PCM85_ADVANCED_PHOTO_EDITING1, WorkloadSetTypeEnum.PCM85_ADVANCED_PHOTO_EDITING1_ACCELERATED)
      .put(WorkloadSetTypeEnum.PCM85_ADVANCED_PHOTO_EDITING2, WorkloadSetTypeEnum.PCM85_ADVANCED_PHOTO_EDITING2_CONVENTIONAL)
      .put(WorkloadSetTypeEnum.PCM85_ADVANCED_PHOTO_EDITING2, WorkloadSetTypeEnum.PCM85_ADVANCED_PHOTO_EDITING2_ACCELERATED)
      .put(WorkloadSetTypeEnum.PCM85_VIDEO_EDITING4K1, WorkloadSetTypeEnum.PCM85_VIDEO_EDITING4K1_CONVENTIONAL)
      .put(WorkloadSetTypeEnum.PCM85_VIDEO_EDITING4K1, WorkloadSetTypeEnum.PCM85_VIDEO_EDITING4K1_ACCELERATED)
      .put(WorkloadSetTypeEnum.PCM85_VIDEO_EDITING4K2, WorkloadSetTypeEnum.PCM85_VIDEO_EDITING4K2_CONVENTIONAL)
      .put(WorkloadSetTypeEnum.PCM85_VIDEO_EDITING4K2, WorkloadSetTypeEnum.PCM85_VIDEO_EDITING4K2_ACCELERATED)
      .build();

  /**
   * Each replacing set type maps to the one deprecated type it replaces. Static fields initialise
   * in textual order, so this and the set below must stay below the forward map.
   */
  public static final ImmutableMap<WorkloadSetType, WorkloadSetType> GOOD_WORKLOAD_SET_TYPES_TO_DEPRECATED_TYPES =
      inverse(DEPRECATED_WORKLOAD_SET_TYPES_TO_GOOD_TYPES);

  /**
   * Ten entries, one per deprecated type: keySet lists each key once even though it has two
   * values, and the builder keeps the keys in the order they were first put.
   */
  public static final ImmutableSet<WorkloadSetType> DEPRECATED_WORKLOAD_SET_TYPES =
      ImmutableSet.copyOf(DEPRECATED_WORKLOAD_SET_TYPES_TO_GOOD_TYPES.keySet());

  /**
   * Turns each (deprecated, replacement) pair into (replacement, deprecated); the twenty pairs
   * give twenty entries, so PCM8_VIDEO_CHAT_ACCELERATED maps back to PCM8_VIDEO_CHAT.
   */
  private static ImmutableMap<WorkloadSetType, WorkloadSetType> inverse(
      ImmutableMultimap<WorkloadSetType, WorkloadSetType> deprecatedToGood) {
    ImmutableMap.Builder<WorkloadSetType, WorkloadSetType> builder = ImmutableMap.builder();
    // entries() walks every key-value pair, so both replacements of a key are visited, not only
    // the first.
    for (Map.Entry<WorkloadSetType, WorkloadSetType> entry : deprecatedToGood.entries()) {
      builder.put(entry.getValue(), entry.getKey());
    }
    // ImmutableMap.Builder.build throws IllegalArgumentException on a duplicate key, so listing
    // the same replacement under two deprecated types would make class initialisation fail.
    return builder.build();
  }
}
