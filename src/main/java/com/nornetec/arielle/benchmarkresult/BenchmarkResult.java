/*
 * Read-only view of one benchmark run's result as labelled, formatted values: scores keyed by pass
 * and result type, detail and setting lists, hardware info and system info. The exceptions are
 * setError, which changes the error message in place, and copyWithOnlyPass, which hands back a new
 * result instead of changing this one.
 */
package com.nornetec.arielle.benchmarkresult;

import com.nornetec.arielle.benchmarkresult.impl.FormattedNameValue;
import com.nornetec.arielle.benchmarkresult.impl.FormattedNameValueObject;
import com.nornetec.arielle.benchmarkresult.impl.FormattedNameValueUnit;
import com.nornetec.arielle.model.PassResultTypeKey;
import com.nornetec.arielle.model.device.MobileSystemInfo;
import com.nornetec.arielle.model.scores.Score;
import com.nornetec.arielle.model.systeminfo.SystemInfo;
import com.google.common.collect.ImmutableMap;

import java.util.List;

public interface BenchmarkResult {

  /**
   * The argument is compared with the pass index carried by each score key.
   */
  BenchmarkResult copyWithOnlyPass(int definedResultPassIndex);

  String getSourceId();

  String getTitle();

  String getHeader();

  Score getScore();

  String getGpu();

  String getCpu();

  String getName();

  String getDescription();

  ImmutableMap<PassResultTypeKey, FormattedNameValueUnit> getScores();

  List<FormattedNameValue> getResultDetails();

  String getBenchmarkRunId();

  List<FormattedNameValue> getSettings();

  List<FormattedNameValue> getOpenCLs();

  List<FormattedNameValueObject> getGpuInfo();

  List<FormattedNameValue> getCpuInfo();

  List<FormattedNameValue> getGeneralInfo();

  MobileSystemInfo getMobileSystemInfo();

  SystemInfo getSystemInfo();

  boolean hasError();

  String getError();

  void setError(String message);
}
