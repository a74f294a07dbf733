/*
 * Names the sources monitoring data can come from. Each has a display name and a short name, which
 * is used both for lookup and as its string form.
 */
package com.nornetec.arielle.monitoring;

public enum DataSourceType {
  UNKNOWN("Unknown", ""),
  CPU_ID("CpuZ", "CPUID"),
  GPU_Z("GPU-Z", "GPUZ"),
  BENCHMARK("", "BM"),
  NV_API("Nvidia API", "NVAPI"),
  ADL_API("AMD_API", "ADL"),
  ROOT_COLLECTOR("SystemInfo", "RootCollector");


  private final String uiName;
  private final String name;


  DataSourceType(String uiName, String name) {
    this.uiName = uiName;
    this.name = name;
  }

  /**
   * Compares only the short name, the second constructor argument, and falls back to UNKNOWN
   * instead of null.
   */
  public static DataSourceType findByName(String name) {
    DataSourceType[] values = values();
    for (DataSourceType value : values) {
      if (value.name.equals(name))
        return value;
    }
    return UNKNOWN;
  }

  public String getUiName() {
    return uiName;
  }

  public String getName() {
    return name;
  }

  public String toString() {
    return name;
  }
}
