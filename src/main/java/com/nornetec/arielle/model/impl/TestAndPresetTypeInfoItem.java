/*
 * Wraps a TestAndPresetType as a BENCHMARK_TEST info item whose value is the type's camel-case
 * name.
 */
package com.nornetec.arielle.model.impl;

import com.nornetec.arielle.model.types.InfoItemType;
import com.nornetec.arielle.model.types.TestAndPresetType;

/**
 * {@link TestAndPresetType} as info item.
 */
public class TestAndPresetTypeInfoItem extends InfoItemImpl {

  public TestAndPresetTypeInfoItem(TestAndPresetType testAndPresetType) {
    super(InfoItemType.BENCHMARK_TEST, testAndPresetType.getCamelCaseName());
  }
}
