/*
 * Per-version store of DLC definitions keyed by DLC name and preset templates keyed by
 * TestAndPresetType, filled file by file during the full classpath load.
 */
package com.nornetec.arielle.productdb;

import com.nornetec.arielle.model.structure.PresetTemplate;
import com.nornetec.arielle.model.types.ProductVersionKey;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.HashMap;

/**
 * Contains DLC definitions by name and BenchmarkTestRunTemplates by TestAndPresetType
 */
public class ProductDbEntry {
  /**
   * Starts as an empty map, so getDlcDefinitions never returns null for a version without a
   * dlcs.json.
   */
  private ImmutableMap<String, DlcDefinition> dlcDefinitions = ImmutableMap.of();
  private HashMap<TestAndPresetType, PresetTemplate> benchmarkTestRunTemplates = new HashMap<>();
  private final ProductVersionKey entryKey;

  public ProductDbEntry(ProductVersionKey entryKey) {
    this.entryKey = entryKey;
  }

  /**
   * Replaces the whole map. ImmutableMap.Builder.build throws IllegalArgumentException on a
   * repeated key, so two DLCs with the same name fail the load.
   */
  public void setDlcDefinitions(ImmutableList<DlcDefinition> dlcDefinitionsList) {
   ImmutableMap.Builder<String, DlcDefinition> builder = new ImmutableMap.Builder<>();
    for (DlcDefinition dlcDefinition : dlcDefinitionsList) {
      builder.put(dlcDefinition.getDlcName(), dlcDefinition);
    }
    this.dlcDefinitions = builder.build();
  }

  public ImmutableMap<String, DlcDefinition> getDlcDefinitions() {
    return this.dlcDefinitions;
  }

  /**
   * The key is the TestAndPresetType that ClasspathBenchmarkTestDefRepository.get sets on each
   * template; a later template with the same type overwrites the earlier one.
   */
  public void putBenchmarkTestRunTemplate(PresetTemplate benchmarkTestRunTemplate) {
    this.benchmarkTestRunTemplates.put(benchmarkTestRunTemplate.getTestAndPresetType(),benchmarkTestRunTemplate);
  }

  public PresetTemplate getBenchmarkTestRunTemplate(TestAndPresetType testType) {
    return this.benchmarkTestRunTemplates.get(testType);
  }

  /**
   * Returns a snapshot copy, so templates added later do not appear in it.
   */
  public ImmutableMap<TestAndPresetType, PresetTemplate> getBenchmarkTestRunTemplates() {
    return ImmutableMap.copyOf(this.benchmarkTestRunTemplates);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
                  .add("enryKey", this.entryKey)
                  .add("dlcDefinitions", this.dlcDefinitions.size())
                  .add("benchmarkTestRunTemplates",this.benchmarkTestRunTemplates.size())
                  .toString();
  }
}
