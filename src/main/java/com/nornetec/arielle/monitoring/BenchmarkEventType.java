/*
 * Lists the kinds of benchmark monitoring events. Each constant carries an UpperCamel display name
 * derived from its own constant name, and lookup by name uses that derived form.
 */
package com.nornetec.arielle.monitoring;

import com.google.common.base.CaseFormat;

public enum BenchmarkEventType {
  BEGIN_SYSTEM_INFO_COLLECT,
  END_SYSTEM_INFO_COLLECT,
  BEGIN_WAIT_BATTERY_LEVEL,
  END_WAIT_BATTERY_LEVEL,
  BEGIN_WAIT_BATTERY_DISCHARGING,
  END_WAIT_BATTERY_DISCHARGING,
  BEGIN_OPEN_CL_TEST,
  END_OPEN_CL_TEST,
  BEGIN_MAIN_TEST,
  END_MAIN_TEST,
  BEGIN_SET,
  END_SET,
  BEGIN_SET_INIT,
  END_SET_INIT,
  BEGIN_SET_WORK,
  END_SET_WORK,
  BEGIN_SET_DEINIT,
  END_SET_DEINIT,
  CANCEL,
  ERROR,
  BEGIN_WORKLOAD_SINGLE_INIT,
  END_WORKLOAD_SINGLE_INIT,
  BEGIN_WORKLOAD_INIT,
  END_WORKLOAD_INIT,
  BEGIN_WORKLOAD_WORK,
  BEGIN_WORKLOAD_WORK_EXTRA,
  END_WORKLOAD_WORK,
  BEGIN_WORKLOAD_DEINIT,
  END_WORKLOAD_DEINIT,
  WORKLOAD_PRIMARY_RESULT,
  WORKLOAD_SECONDARY_RESULT,
  WORKLOAD_LOG,
  WORKLOAD_VERBOSE_LOG,
  BECNHMARK_RUN_LOG,
  BECNHMARK_RUN_VERBOSE_LOG,
  UNKNOWN;

  private final String name;

  private BenchmarkEventType() {
    // Guava CaseFormat derives the name from the constant, e.g. BEGIN_SET_INIT becomes
    // BeginSetInit and CANCEL becomes Cancel.
    this.name = CaseFormat.UPPER_UNDERSCORE.to(CaseFormat.UPPER_CAMEL, name());
  }

  /**
   * Matches the derived camel-case name, not name(), so "BeginSetInit" finds BEGIN_SET_INIT while
   * "BEGIN_SET_INIT" does not. Returns null when nothing matches.
   */
  public static BenchmarkEventType getByName(String name) {
    BenchmarkEventType[] values = values();
    for (BenchmarkEventType value : values) {
      if (value.name.equals(name))
        return value;
    }
    return null;
  }

  public String getName() {
    return name;
  }
}
