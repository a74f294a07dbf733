/*
 * Enumerates the outcome of a benchmark unit, each constant with a numeric code and a display
 * name, and looks constants up by either. OK is the only member of the OK set. Every other
 * constant, including STARTED, DISABLED, UNKNOWN and NA, falls in the not-OK set, so isError is
 * true for all of them.
 */
package com.nornetec.arielle.model;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

/** Identifies the status of a unit in the benchmark. */
public enum Status {
  /** Work was successful. */
  OK(0, "OK"),

  STARTED(50, "Started"),

  /** Early initialization fail. */
  SINGLE_INIT_FAIL(100, "SingleInitFail"),
  SINGLEINIT_FAILED(101, "SingleInit failed"),

  /** Initialization fail. */
  INIT_FAIL(200, "InitFail"),

  /** Workload fail. */
  WORK_FAIL(300, "WorkFail"),
  WORK_FAILED(301, "Work failed"),

  /** Battery depleted. */
  BATTERY_DEPLETED(400, "BatteryDepleted"),

  /** Work execution was cancelled. */
  CANCEL(1000, "Cancel"),

  /** Work has been disabled. */
  DISABLED(2000, "Disabled"),

  RESULT_MISSING(3000, "ResultMissing"),

  /** General error. */
  ERROR(10000, "Error"),

  ERROR_POWER_SOURCE_CHANGED(10001, "ErrorPowerSourceChanged"),
  ERROR_BATTERY_CHARGING(10002, "ErrorBatteryCharging"),
  ERROR_NOT_ENOUGH_BATTERY(10003, "ErrorNotEnoughBattery"),
  ERROR_UNKNOWN_WORKLOAD_PROBLEM(10004, "ErrorUnknownWorkloadProblem"),
  ERROR_WORKLOAD_RETURN_DATA(10005, "ErrorWorkloadReturnData"),


  UNKNOWN(9999, "Unknown"),
  NA(-1, "N/A");

  public static final ImmutableSet<Status> STATUS_SET_OK = ImmutableSet.of(OK);

  /**
   * Built from values() after all constants exist, as everything not in STATUS_SET_OK.
   */
  public static final ImmutableSet<Status> STATUS_SET_NOT_OK = ImmutableSet
      .copyOf(Sets.difference(ImmutableSet.copyOf(values()), STATUS_SET_OK));


  private final int code;
  /**
   * Display name, separate from Enum.name(): SINGLEINIT_FAILED.getName() is "SingleInit failed".
   */
  private final String name;

  Status(int code, String name) {
    this.code = code;
    this.name = name;
  }

  public int getCode() {
    return code;
  }

  public String getName() {
    return name;
  }

  /**
   * Scans all constants in order. The codes are distinct, so at most one matches, and an unlisted
   * code such as 5 throws IllegalArgumentException.
   */
  public static Status get(int code) {
    for (Status type : Status.values()) {
      if (type.getCode() == code) {
        return type;
      }
    }
    throw new IllegalArgumentException("Status not found with code: " + code);
  }

  /**
   * Matches the display name ignoring case, so "ok" returns OK. A null name matches nothing and
   * throws.
   */
  public static Status get(String name) {
    for (Status type : Status.values()) {
      if (type.getName().equalsIgnoreCase(name)) {
        return type;
      }
    }
    throw new IllegalArgumentException("Status not found with name: " + name);
  }

  public boolean isError() {
    return STATUS_SET_NOT_OK.contains(this);
  }

  public boolean isOk() {
    return STATUS_SET_OK.contains(this);
  }

  public boolean isCancel() {
    return this == CANCEL;
  }

}
