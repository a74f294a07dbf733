package com.nornetec.arielle.benchmarkresult;

import com.nornetec.arielle.benchmarkresult.impl.BenchmarkResultConfig;
import com.nornetec.arielle.resultpackage.ResultPackageAsModels;

public interface BenchmarkResultService {

  /**
   * Builds the display model of one result package; the config chooses which scores it holds.
   */
  BenchmarkResult extractBenchmarkResult(ResultPackageAsModels resultPackage,
      BenchmarkResultConfig config);
}
