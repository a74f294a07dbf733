/*
 * Lookup contract for benchmark test definitions, DLC definitions, workload sets and presets,
 * keyed either by a test or by a product version, plus a bulk load of every known entry into one
 * ProductDb.
 */
package com.nornetec.arielle.productdb;

import com.nornetec.arielle.model.structure.BenchmarkTest;
import com.nornetec.arielle.model.structure.PresetTemplate;
import com.nornetec.arielle.model.structure.WorkloadSetTemplate;
import com.nornetec.arielle.model.types.BenchmarkTestKey;
import com.nornetec.arielle.model.types.ProductVersionKey;
import com.google.common.collect.ImmutableList;

public interface BenchmarkTestDefRepository {
  BenchmarkTest get(BenchmarkTestKey testKey);

  ImmutableList<DlcDefinition> findDlcDefinitions(ProductVersionKey productVersionKey);

  ImmutableList<WorkloadSetTemplate> findWorkloadSetRuns(BenchmarkTestKey testKey);

  PresetTemplate findPresetRuns(BenchmarkTestKey testKey);

  ProductDb loadFullDb();
}
