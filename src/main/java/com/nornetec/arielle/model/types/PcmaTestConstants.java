/*
 * Holds two TestAndPresetType constants pairing the PCMA_WORK and PCMA_WORK_BATTERY families with
 * the DEFAULT preset; the private constructor blocks instantiation.
 */
package com.nornetec.arielle.model.types;

public final class PcmaTestConstants {

  private PcmaTestConstants() {
  }

  public static final TestAndPresetType PCMA_WORK_DEFAULT =
      TestAndPresetType.get(BenchmarkTestFamily.PCMA_WORK, Preset.DEFAULT);

  public static final TestAndPresetType PCMA_WORK_BATTERY_DEFAULT =
      TestAndPresetType.get(BenchmarkTestFamily.PCMA_WORK_BATTERY, Preset.DEFAULT);
}
