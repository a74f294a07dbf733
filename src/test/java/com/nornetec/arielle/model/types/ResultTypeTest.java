package com.nornetec.arielle.model.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nornetec.arielle.util.ExportUtil;
import com.google.common.collect.ImmutableMap;

import org.junit.Test;

public class ResultTypeTest {

  /**
   * The camel-case index (built lazily from every constant) finds each constant by its own name,
   * a miss gives UNKNOWN, and the strict lookup throws.
   */
  @Test
  public void camelCaseLookups() {
    for (ResultType type : ResultType.values()) {
      assertSame(type, ResultType.getByCamelCaseName(type.getCamelCaseName()));
    }
    assertSame(ResultType.UNKNOWN, ResultType.getByCamelCaseName("NoSuchResult"));
    try {
      ResultType.getByCamelCaseNameOrThrow("NoSuchResult");
      throw new AssertionError("expected an exception");
    } catch (IllegalArgumentException expected) {
      // expected
    }
  }

  /**
   * The test-and-preset lookups that score formulas and the export rest on.
   */
  @Test
  public void lookupsByTestPresetAndBaseType() {
    assertSame(ResultType.SLING_SHOT_GRAPHICS_SCORE_J, ResultType.getByTestPresetAndBaseType(
        TestAndPresetType.get(BenchmarkTestFamily.SLING_SHOT, Preset.ES_31), ResultBaseType.GRAPHICS_SCORE));
    assertTrue(ResultType.SLING_SHOT_GT1_J.getTestAndPresetTypes()
        .contains(TestAndPresetType.get(BenchmarkTestFamily.SLING_SHOT, Preset.ES_31)));
    assertEquals(Preset.ES_31, ResultType.SLING_SHOT_GT1_J.getPreset());
  }

  /**
   * XML export names carry the product's clean prefix, not its short form.
   */
  @Test
  public void xmlExportNameKeepsTheCleanProductPrefix() {
    assertEquals("PCMarkForAndroidBatteryChargeAtBegin",
        ExportUtil.getXmlExportName(ResultType.PCMA_BATTERY_CHARGE_AT_BEGIN, ImmutableMap.<ResultType, String>of()));
  }
}
