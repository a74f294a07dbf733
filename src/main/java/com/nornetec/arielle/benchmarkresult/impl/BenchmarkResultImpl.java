/*
 * Mutable bean holding one benchmark result, filled through setters and read through the
 * BenchmarkResult interface. Every list and the map start as empty immutable collections, and
 * mobileSystemInfo starts as the EMPTY_SYSTEMINFO sentinel, which getSystemInfo uses to choose
 * between mobile and desktop system data. copyWithOnlyPass builds a shallow copy through the copy
 * constructor and narrows its scores to one pass. equals and hashCode use the same fifteen fields,
 * leaving out passIndex, error, sourceId, benchmarkRunId and systemInfo.
 */
package com.nornetec.arielle.benchmarkresult.impl;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.nornetec.arielle.benchmarkresult.BenchmarkResult;
import com.nornetec.arielle.model.PassResultTypeKey;
import com.nornetec.arielle.model.device.MobileSystemInfo;
import com.nornetec.arielle.model.device.MobileSystemInfoImpl;
import com.nornetec.arielle.model.scores.Score;
import com.nornetec.arielle.model.systeminfo.SystemInfo;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.List;

public final class BenchmarkResultImpl implements BenchmarkResult {

  /**
   * Stays -2 on a freshly constructed instance; only copyWithOnlyPass replaces it with the
   * selected pass index, and the copy constructor carries it over.
   */
  @JsonSerialize(include = JsonSerialize.Inclusion.NON_DEFAULT)
  private int passIndex = -2;

  private String title;

  private String header;

  private Score score;

  private String gpu;

  private String cpu;

  private String name;

  private String description;

  /**
   * copyWithOnlyPass iterates this map and toString takes its size without a null check, so it
   * must stay non-null.
   */
  private ImmutableMap<PassResultTypeKey, FormattedNameValueUnit> scores = ImmutableMap.of();

  private List<FormattedNameValue> resultDetails = ImmutableList.of();

  private String benchmarkRunId;

  private List<FormattedNameValue> settings = ImmutableList.of();

  private List<FormattedNameValue> openCLs = ImmutableList.of();

  private List<FormattedNameValueObject> gpuInfo = ImmutableList.of();

  private List<FormattedNameValue> cpuInfo = ImmutableList.of();

  private List<FormattedNameValue> generalInfo = ImmutableList.of();

  /**
   * Empty string means no error; hasError treats null the same way.
   */
  private String error = "";

  private String sourceId = "";

  /**
   * Compared by identity in getSystemInfo; while this sentinel is still set, callers see the
   * systemInfo field instead.
   */
  private MobileSystemInfo mobileSystemInfo = MobileSystemInfoImpl.EMPTY_SYSTEMINFO;

  private SystemInfo systemInfo = new SystemInfo();

  public BenchmarkResultImpl() {
  }

  /**
   * Every field is assigned by reference, so the copy shares its lists, map, score and system-info
   * objects with the source until a setter replaces them.
   */
  public BenchmarkResultImpl(BenchmarkResultImpl resultImpl){
    this.passIndex = resultImpl.passIndex;
    this.title = resultImpl.title;
    this.header = resultImpl.header;
    this.score = resultImpl.score;
    this.gpu = resultImpl.gpu;
    this.cpu = resultImpl.cpu;
    this.name = resultImpl.name;
    this.description = resultImpl.description;
    this.scores = resultImpl.scores;
    this.resultDetails = resultImpl.resultDetails;
    this.mobileSystemInfo = resultImpl.mobileSystemInfo;
    this.systemInfo = resultImpl.systemInfo;
    this.settings = resultImpl.settings;
    this.openCLs = resultImpl.openCLs;
    this.gpuInfo = resultImpl.gpuInfo;
    this.cpuInfo = resultImpl.cpuInfo;
    this.generalInfo = resultImpl.generalInfo;
    this.error = resultImpl.error;
    this.sourceId = resultImpl.sourceId;
    this.benchmarkRunId = resultImpl.benchmarkRunId;
  }


  @Override
  public BenchmarkResult copyWithOnlyPass(int definedResultPassIndex) {
    // Made through the copy constructor, so the later casts to BenchmarkResultImpl always succeed.
    BenchmarkResult result = new BenchmarkResultImpl(this);
    ImmutableMap.Builder<PassResultTypeKey, FormattedNameValueUnit> builder = ImmutableMap.builder();
    // Keeps only scores whose key has the requested pass index; with keys for passes 0, 0 and 1
    // and an argument of 1 the copy holds one entry, and an index matching no key gives an empty
    // map. This instance's map is not changed.
    for (PassResultTypeKey passResultTypeKey : scores.keySet()) {
      if (passResultTypeKey.getPassIndex() == definedResultPassIndex) {
        builder.put(passResultTypeKey, scores.get(passResultTypeKey));
      }
    }
    ((BenchmarkResultImpl) result).setScores(builder.build());
    ((BenchmarkResultImpl) result).passIndex = definedResultPassIndex;
    return result;
  }

  /**
   * Returns -2 unless this instance came from copyWithOnlyPass or is a copy of one.
   */
  public int getPassIndex() {
    return passIndex;
  }

  @Override
  public String getSourceId() {
    return sourceId;
  }

  public void setSourceId(String sourceId) {
    this.sourceId = sourceId;
  }

  @Override
  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  @Override
  public String getHeader() {
    return header;
  }

  public void setHeader(String header) {
    this.header = header;
  }

  @Override
  public Score getScore() {
    return score;
  }

  public void setScore(Score score) {
    this.score = score;
  }

  @Override
  public String getGpu() {
    return gpu;
  }

  public void setGpu(String gpu) {
    this.gpu = gpu;
  }

  @Override
  public String getCpu() {
    return cpu;
  }

  public void setCpu(String cpu) {
    this.cpu = cpu;
  }

  @Override
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  @Override
  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  @Override
  public ImmutableMap<PassResultTypeKey, FormattedNameValueUnit> getScores() {
    return scores;
  }

  public void setScores(ImmutableMap<PassResultTypeKey, FormattedNameValueUnit> scores) {
    this.scores = scores;
  }

  @Override
  public List<FormattedNameValue> getResultDetails() {
    return resultDetails;
  }

  public void setResultDetails(List<FormattedNameValue> resultDetails) {
    this.resultDetails = resultDetails;
  }

  @Override
  public String getBenchmarkRunId() {
    return benchmarkRunId;
  }

  public void setBenchmarkRunId(String benchmarkRunId) {
    this.benchmarkRunId = benchmarkRunId;
  }

  @Override
  public List<FormattedNameValue> getSettings() {
    return settings;
  }

  public void setSettings(List<FormattedNameValue> settings) {
    this.settings = settings;
  }

  @Override
  public List<FormattedNameValue> getOpenCLs() {
    return openCLs;
  }

  public void setOpenCLs(List<FormattedNameValue> openCLs) {
    this.openCLs = openCLs;
  }

  @Override
  public List<FormattedNameValueObject> getGpuInfo() {
    return gpuInfo;
  }

  public void setGpuInfo(
      List<FormattedNameValueObject> gpuInfo) {
    this.gpuInfo = gpuInfo;
  }

  @Override
  public List<FormattedNameValue> getCpuInfo() {
    return cpuInfo;
  }

  public void setCpuInfo(List<FormattedNameValue> cpuInfo) {
    this.cpuInfo = cpuInfo;
  }

  @Override
  public List<FormattedNameValue> getGeneralInfo() {
    return generalInfo;
  }

  @Override
  public void setError(String message) {
    this.error = message;
  }

  @Override
  public String getError() {
    return error;
  }

  @Override
  public boolean hasError() {
    // False for both null and the empty default, so only a non-empty message counts as an error.
    return error != null && !error.isEmpty();
  }

  public void setGeneralInfo(List<FormattedNameValue> generalInfo) {
    this.generalInfo = generalInfo;
  }

  @Override
  public MobileSystemInfo getMobileSystemInfo() {
    return mobileSystemInfo;
  }

  @Override
  public SystemInfo getSystemInfo() {
    // Identity test against the shared sentinel: a mobile info given to setMobileSystemInfo
    // supplies its own system data, otherwise the separately set systemInfo is returned. A
    // distinct object that merely equals the sentinel still takes the mobile branch.
    return mobileSystemInfo != MobileSystemInfoImpl.EMPTY_SYSTEMINFO ? mobileSystemInfo.getSystemData() : systemInfo;
  }

  public void setMobileSystemInfo(MobileSystemInfo mobileSystemInfo) {
    this.mobileSystemInfo = mobileSystemInfo;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // The class is final, so instanceof admits no subclass that could make equality one-sided.
    if (!(o instanceof BenchmarkResultImpl)) {
      return false;
    }

    BenchmarkResultImpl that = (BenchmarkResultImpl) o;

    // Each field pair matches when both are null or equals holds; the first mismatch returns
    // false.
    if (cpu != null ? !cpu.equals(that.cpu) : that.cpu != null) {
      return false;
    }
    if (cpuInfo != null ? !cpuInfo.equals(that.cpuInfo) : that.cpuInfo != null) {
      return false;
    }
    if (description != null ? !description.equals(that.description) : that.description != null) {
      return false;
    }
    if (generalInfo != null ? !generalInfo.equals(that.generalInfo) : that.generalInfo != null) {
      return false;
    }
    if (gpu != null ? !gpu.equals(that.gpu) : that.gpu != null) {
      return false;
    }
    if (gpuInfo != null ? !gpuInfo.equals(that.gpuInfo) : that.gpuInfo != null) {
      return false;
    }
    if (header != null ? !header.equals(that.header) : that.header != null) {
      return false;
    }
    if (name != null ? !name.equals(that.name) : that.name != null) {
      return false;
    }
    if (openCLs != null ? !openCLs.equals(that.openCLs) : that.openCLs != null) {
      return false;
    }
    if (score != null ? !score.equals(that.score) : that.score != null) {
      return false;
    }
    if (settings != null ? !settings.equals(that.settings) : that.settings != null) {
      return false;
    }
    if (scores != null ? !scores.equals(that.scores) : that.scores != null) {
      return false;
    }
    if (resultDetails != null ? !resultDetails.equals(that.resultDetails)
        : that.resultDetails != null) {
      return false;
    }
    if (mobileSystemInfo != null ? !mobileSystemInfo.equals(that.mobileSystemInfo)
        : that.mobileSystemInfo != null) {
      return false;
    }
    if (title != null ? !title.equals(that.title) : that.title != null) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Folds the same fields equals compares with the multiplier 31, so equal results hash alike;
    // int overflow simply wraps.
    int result = title != null ? title.hashCode() : 0;
    result = 31 * result + (header != null ? header.hashCode() : 0);
    result = 31 * result + (score != null ? score.hashCode() : 0);
    result = 31 * result + (gpu != null ? gpu.hashCode() : 0);
    result = 31 * result + (cpu != null ? cpu.hashCode() : 0);
    result = 31 * result + (name != null ? name.hashCode() : 0);
    result = 31 * result + (description != null ? description.hashCode() : 0);
    result = 31 * result + (scores != null ? scores.hashCode() : 0);
    result = 31 * result + (resultDetails != null ? resultDetails.hashCode() : 0);
    result = 31 * result + (mobileSystemInfo != null ? mobileSystemInfo.hashCode() : 0);
    result = 31 * result + (settings != null ? settings.hashCode() : 0);
    result = 31 * result + (openCLs != null ? openCLs.hashCode() : 0);
    result = 31 * result + (gpuInfo != null ? gpuInfo.hashCode() : 0);
    result = 31 * result + (cpuInfo != null ? cpuInfo.hashCode() : 0);
    result = 31 * result + (generalInfo != null ? generalInfo.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    // Collections are reported by size rather than contents, which needs them non-null;
    // resultDetails appears under the label systemInfo.
    return MoreObjects.toStringHelper(this)
        .add("title", title)
        .add("header", header)
        .add("score", score)
        .add("gpu", gpu)
        .add("cpu", cpu)
        .add("name", name)
        .add("description", description)
        .add("scores", scores.size())
        .add("systemInfo", resultDetails.size())
        .add("settings", settings.size())
        .add("openCLs", openCLs.size())
        .add("gpuInfo", gpuInfo.size())
        .add("cpuInfo", cpuInfo.size())
        .add("generalInfo", generalInfo.size())
        .add("error", error)
        .add("sourceId", sourceId)
        .toString();
  }

  /**
   * Read by getSystemInfo only while mobileSystemInfo is still the empty sentinel.
   */
  public void setSystemInfo(SystemInfo systemInfo1)  {
    this.systemInfo = systemInfo1;
  }
}
