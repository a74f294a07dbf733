/*
 * Shared TestAndPresetType constants, each obtained by passing a benchmark test family and a
 * preset to TestAndPresetType.get when the class is loaded. Most group several presets under one
 * family, such as ICE_STORM with four, and one covers the PCM85 work test with the accelerated
 * preset. The class is final with a private constructor, so it serves only as a holder for these
 * static fields.
 */
package com.nornetec.arielle.model.types;

public final class DmTestConstants {

  /**
   * Private so the class is never instantiated; callers read the static fields directly.
   */
  private DmTestConstants() {
  }

  public static final TestAndPresetType PCM85_WORK_TEST_ACCELERATED = TestAndPresetType
      .get(BenchmarkTestFamily.PCM85_WORK_TEST, Preset.ACCELERATED);

  public static final TestAndPresetType DM11_PERFORMANCE =
      TestAndPresetType.get(BenchmarkTestFamily.DM11_TEST, Preset.PERFORMANCE);

  public static final TestAndPresetType ICE_STORM_PERFORMANCE =
      TestAndPresetType.get(BenchmarkTestFamily.ICE_STORM, Preset.PERFORMANCE);

  public static final TestAndPresetType ICE_STORM_EXTREME =
      TestAndPresetType.get(BenchmarkTestFamily.ICE_STORM, Preset.EXTREME);

  public static final TestAndPresetType ICE_STORM_UNLIMITED =
      TestAndPresetType.get(BenchmarkTestFamily.ICE_STORM, Preset.UNLIMITED);

  public static final TestAndPresetType ICE_STORM_CUSTOM =
      TestAndPresetType.get(BenchmarkTestFamily.ICE_STORM, Preset.CUSTOM);

  /**
   * Uses its own family, ICE_STORM_BATTERY, rather than ICE_STORM, so it differs from
   * ICE_STORM_PERFORMANCE in family while sharing its PERFORMANCE preset.
   */
  public static final TestAndPresetType ICE_STORM_BATTERY_PERFORMANCE =
      TestAndPresetType.get(BenchmarkTestFamily.ICE_STORM_BATTERY, Preset.PERFORMANCE);

  public static final TestAndPresetType CLOUD_GATE_PERFORMANCE =
      TestAndPresetType.get(BenchmarkTestFamily.CLOUD_GATE, Preset.PERFORMANCE);

  public static final TestAndPresetType CLOUD_GATE_CUSTOM =
      TestAndPresetType.get(BenchmarkTestFamily.CLOUD_GATE, Preset.CUSTOM);

  public static final TestAndPresetType FIRE_STRIKE_PERFORMANCE = TestAndPresetType
      .get(BenchmarkTestFamily.FIRE_STRIKE, Preset.PERFORMANCE);

  public static final TestAndPresetType FIRE_STRIKE_EXTREME =
      TestAndPresetType.get(BenchmarkTestFamily.FIRE_STRIKE, Preset.EXTREME);

  public static final TestAndPresetType FIRE_STRIKE_CUSTOM =
      TestAndPresetType.get(BenchmarkTestFamily.FIRE_STRIKE, Preset.CUSTOM);

  public static final TestAndPresetType FIRE_STRIKE_ULTRA =
      TestAndPresetType.get(BenchmarkTestFamily.FIRE_STRIKE, Preset.ULTRA);

  public static final TestAndPresetType SKY_DIVER_PERFORMANCE =
      TestAndPresetType.get(BenchmarkTestFamily.SKY_DIVER, Preset.PERFORMANCE);

  public static final TestAndPresetType SKY_DIVER_UNLIMITED =
      TestAndPresetType.get(BenchmarkTestFamily.SKY_DIVER, Preset.UNLIMITED);

  public static final TestAndPresetType SKY_DIVER_CUSTOM =
      TestAndPresetType.get(BenchmarkTestFamily.SKY_DIVER, Preset.CUSTOM);

  public static final TestAndPresetType FARANDOLE_CUSTOM =
      TestAndPresetType.get(BenchmarkTestFamily.FARANDOLE, Preset.CUSTOM);

  public static final TestAndPresetType FARANDOLE_PERFORMANCE =
      TestAndPresetType.get(BenchmarkTestFamily.FARANDOLE, Preset.PERFORMANCE);

  /**
   * Sling Shot constants are named differently from their presets: ENTRY uses ES_30 and
   * PERFORMANCE uses ES_31, so match stored data by the preset value rather than by the constant
   * name.
   */
  public static final TestAndPresetType SLING_SHOT_ENTRY =
      TestAndPresetType.get(BenchmarkTestFamily.SLING_SHOT, Preset.ES_30);

  public static final TestAndPresetType SLING_SHOT_PERFORMANCE =
      TestAndPresetType.get(BenchmarkTestFamily.SLING_SHOT, Preset.ES_31);

  /**
   * The unlimited variants follow the same split, ES_30_UNLIMITED for the entry one and
   * ES_31_UNLIMITED for the plain unlimited one.
   */
  public static final TestAndPresetType SLING_SHOT_ENTRY_UNLIMITED =
      TestAndPresetType.get(BenchmarkTestFamily.SLING_SHOT, Preset.ES_30_UNLIMITED);

  public static final TestAndPresetType SLING_SHOT_UNLIMITED =
      TestAndPresetType.get(BenchmarkTestFamily.SLING_SHOT, Preset.ES_31_UNLIMITED);

  /**
   * CUSTOM is the one Sling Shot preset whose name matches its constant.
   */
  public static final TestAndPresetType SLING_SHOT_CUSTOM =
      TestAndPresetType.get(BenchmarkTestFamily.SLING_SHOT, Preset.CUSTOM);
}
