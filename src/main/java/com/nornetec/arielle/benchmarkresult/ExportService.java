/*
 * Contract for turning result packages into HTML or XML bytes, with a BenchmarkResultConfig
 * choosing which result levels go in; getErrors maps packages to error text.
 */
package com.nornetec.arielle.benchmarkresult;

import com.nornetec.arielle.benchmarkresult.impl.BenchmarkResultConfig;
import com.nornetec.arielle.resultpackage.ResultPackageAsModels;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

public interface ExportService {

  ImmutableMap<ResultPackageAsModels, String> getErrors();

  byte[] exportAsHtml(ImmutableList<ResultPackageAsModels> models,
      BenchmarkResultConfig config);

  @Deprecated
  byte[] exportAsHtml(String data, String xslPath, String xmlFileOutputFormat) ;

  byte[] exportAsXml(ImmutableList<ResultPackageAsModels> models,
      BenchmarkResultConfig config);

}
