/*
 * Each constant carries the exact string under which an info item is stored, and get resolves a
 * string back to its constant by scanning every value in declaration order. Matching is exact and
 * case-sensitive, and any string with no match, including null, yields UNKNOWN after an optional
 * debug log line, so lookups never throw. Constant names and their strings do not always
 * correspond, so the string, not the constant name, is what must match incoming data.
 */
package com.nornetec.arielle.model.types;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Identifies the type of an info item by its name.
 */
public enum InfoItemType {

  /**
   * Returned by get for every unmatched name; the literal string "unknown" also resolves here
   * directly.
   */
  UNKNOWN("unknown"),
  APPLICATION_NAME("application_name"),
  APPLICATION_VERSION("application_version"),
  APPLICATION_EDITION("application_edition"),
  BENCHMARK_FINISH_TIME("benchmark_finish_time"),
  BENCHMARK_RUN_ID("benchmark_run_id"),
  USERSETTING_AUTO_SAVE("usersetting_auto_save"),
  USERSETTING_AUTO_SUBMIT("usersetting_auto_submit"),
  USERSETTING_DEFAULT_SAVE_PATH("usersetting_default_save_path"),
  USERSETTING_SERVER("usersetting_server"),
  USERSETTING_SYSTEMINFO("usersetting_systeminfo"),
  USERSETTING_SYSTEMINFO_MONITORING("usersetting_systeminfo_monitoring"),
  /**
   * The string drops the word info, so only "usersetting_system_manager" resolves to this
   * constant.
   */
  USERSETTING_SYSTEMINFO_MANAGER("usersetting_system_manager"),
  USERSETTING_VERBOSE_LOG("usersetting_verbose_log"),
  USERSETTING_FILE_LOG("usersetting_file_log"),
  USERSETTING_WORKLOAD_FILE_LOG("usersetting_workload_file_log"),
  /**
   * The constant name ends in LOF while its string ends in log; lookups go by the string alone.
   */
  USERSETTING_BUFFERED_FILE_LOF("usersetting_buffered_file_log"),
  USERSETTING_RESULT_LOG("usersetting_result_log"),
  USERSETTING_SIMULATE_BATTERY("usersetting_simulate_battery"),
  BASE_BINARY_PATH("base_binary_path"),
  BASE_DATA_PATH("base_data_path"),
  BASE_TEMP_PATH("base_temp_path"),
  BASE_LOG_PATH("base_log_path"),
  SYSTEM_STORAGE_PATH("system_storage_path"),
  USERSETTING_ENABLE_SYSTEMINFO_COLLECT("usersetting_enable_systeminfo_collect"),
  USERSETTING_ENABLE_SYSTEMINFO_MONITOR("usersetting_enable_systeminfo_monitor"),
  USERSETTING_SYSTEMINFO_MONITOR_INTERVAL("usersetting_systemInfo_monitor_interval"),
  USERSETTING_STORAGE_PATH("usersetting_storage_path"),
  USERSETTING_PLATFORM("usersetting_platform"),
  USERSETTING_ENABLE_DUMP("usersetting_enable_dump"),
  USERSETTING_ENABLE_STORAGE_MARKER("usersetting_enable_storage_marker"),
  USERSETTING_ENABLE_HARDWARE_MFTS("usersetting_enable_hardware_mfts"),
  USERSETTING_PRE_WORK_COMMAND_BINARY("usersetting_pre_work_command_binary"),
  USERSETTING_PRE_WORK_COMMAND_ARGUMENTS("usersetting_pre_work_command_arguments"),
  USERSETTING_POST_WORK_COMMAND_BINARY("usersetting_post_work_command_binary"),
  USERSETTING_POST_WORK_COMMAND_ARGUMENTS("usersetting_post_work_command_arguments"),
  USERSETTING_WORKLOAD_WRAPPER_BINARY("usersetting_workload_wrapper_binary"),
  USERSETTING_WORKLOAD_WRAPPER_ARGUMENTS("usersetting_workload_wrapper_arguments"),
  USERSETTING_STORAGE_TECH("usersetting_storage_tech"),
  USERSETTING_REPEAT_COUNT("usersetting_repeat_count"),
  USERSETTING_DEBUG_SLEEP("usersetting_debug_sleep"),
  USERSETTING_STORAGE_IDLE_COMPRESSION("usersetting_storage_idle_compression"),
  USERSETTING_WINDOW_X_POSITION("usersetting_window_x_position"),
  USERSETTING_WINDOW_Y_POSITION("usersetting_window_y_position"),
  USERSETTING_WINDOW_X_SIZE("usersetting_window_x_size"),
  USERSETTING_WINDOW_Y_SIZE("usersetting_window_y_size"),
  USERSETTING_WINDOW_LOCK("usersetting_window_lock"),
  USERSETTING_PRE_WORK_SLEEP("usersetting_pre_work_sleep"),
  USERSETTING_RUN_TIME("usersetting_run_time"),
  USERSETTING_NAME("usersetting_name"),
  USERSETTING_DESCRIPTION("usersetting_description"),
  DEFAULT_SETTINGS("default_settings"),
  USERSETTING_WORK_TEST("usersetting_work_test"),
  USERSETTING_HOME_TEST("usersetting_home_test"),
  USERSETTING_CREATIVE_TEST("usersetting_creative_test"),
  USERSETTING_STORAGE_TEST("usersetting_storage_test"),
  USERSETTING_ADOBE_CREATIVE_SUITE_TEST("usersetting_adobe_creative_suite_test"),
  USERSETTING_MICROSOFT_OFFICE_TEST("usersetting_microsoft_office_test"),
  /**
   * These strings embed a mixed-case test name after test_, for example
   * "usersetting_test_Pcm8Work", and must be matched with that exact casing.
   */
  USERSETTING_TEST_WORK("usersetting_test_Pcm8Work"),
  USERSETTING_TEST_HOME("usersetting_test_Pcm8Home"),
  USERSETTING_TEST_CREATIVE("usersetting_test_Pcm8Creative"),
  USERSETTING_TEST_STORAGE("usersetting_test_Pcm8Storage"),
  USERSETTING_TEST_STORAGE_EXTENDED("usersetting_test_Pcm8ExpandedStorage"),
  USERSETTING_TEST_ADOBE("usersetting_test_Pcm8AdobeCreativeSuite"),
  USERSETTING_TEST_OFFICE("usersetting_test_Pcm8MicrosoftOffice"),
  /**
   * The partial variants insert partial_ after test_ but otherwise mirror the strings above.
   */
  USERSETTING_TEST_PARTIAL_WORK("usersetting_test_partial_Pcm8Work"),
  USERSETTING_TEST_PARTIAL_HOME("usersetting_test_partial_Pcm8Home"),
  USERSETTING_TEST_PARTIAL_CREATIVE("usersetting_test_partial_Pcm8Creative"),
  USERSETTING_TEST_PARTIAL_STORAGE("usersetting_test_partial_Pcm8Storage"),
  USERSETTING_TEST_PARTIAL_STORAGE_EXTENDED("usersetting_test_partial_Pcm8ExpandedStorage"),
  USERSETTING_TEST_PARTIAL_ADOBE("usersetting_test_partial_Pcm8AdobeCreativeSuite"),
  USERSETTING_TEST_PARTIAL_OFFICE("usersetting_test_partial_Pcm8MicrosoftOffice"),
  // OpenCL selected devices
  VIDEOCHAT_OPENCL_11_DEVICE("videochat_opencl_11_device"),
  VIDEOCHAT_OPENCL_11_DEVICE_NAME("videochat_opencl_11_device_name"),
  VIDEOGROUPCHAT_OPENCL_11_DEVICE("videogroupchat_opencl_11_device"),
  VIDEOGROUPCHAT_OPENCL_11_DEVICE_NAME("videogroupchat_opencl_11_device_name"),
  VIDEOEDITING_OPENCL_12_DEVICE("videoediting_opencl_12_device"),
  VIDEOEDITING_OPENCL_12_DEVICE_NAME("videoediting_opencl_12_device_name"),
  /**
   * These workloads keep only a device name entry, while the two 4K editing entries below keep
   * only a device entry.
   */
  LIBREOFFICE_CALC_OPENCL_11_DEVICE_NAME("libreoffice_calc_opencl_11_device_name"),
  VIDEOCHAT2_OPENCL_11_DEVICE_NAME("videochat2_opencl_11_device_name"),
  VIDEOGROUPCHAT2_OPENCL_11_DEVICE_NAME("videogroupchat2_opencl_11_device_name"),
  VIDEOEDITING4K1_OPENCL_12_DEVICE("videoediting4k1_opencl_12_device"),
  VIDEOEDITING4K2_OPENCL_12_DEVICE("videoediting4k2_opencl_12_device"),

  INSTALL_ID("install_id"),
  /**
   * Deprecated constants are still part of values(), so get continues to resolve their strings.
   */
  @Deprecated RESULT_ID("result_id"),
  UPGRADE_KEY("upgrade_key"),
  USERSETTING_RUN_MODE("usersetting_run_mode"),
  SYSTEM_CPU("system_cpu"),
  SYSTEM_GPU("system_gpu"),
  SYSTEM_OS("system_os"),
  SYSTEM_MEMORY("system_memory"),
  SYSTEM_STORAGE("system_storage"),
  @Deprecated UI_VERSION("ui_version"),
  BENCHMARK_TEST("benchmark_test");

  /**
   * Static fields in an enum are assigned after the constants are built, so the constructor must
   * not touch this logger.
   */
  private static final Logger log = LoggerFactory.getLogger(InfoItemType.class);
  private final String name;

  private InfoItemType(final String name) {
    this.name = name;
  }

  public String getName() {
    return this.name;
  }

  /**
   * Scans values() linearly, which copies the constant array on each call; with distinct strings
   * at most one constant matches. A null argument matches nothing, since equals(null) is false,
   * and so returns UNKNOWN. For example, "usersetting_run_mode" gives USERSETTING_RUN_MODE, while
   * "USERSETTING_RUN_MODE" gives UNKNOWN.
   */
  public static InfoItemType get(String name) {
    for (InfoItemType type : values()) {
      if (type.getName().equals(name)) {
        return type;
      }
    }
    // An unmatched name is only logged, at debug level, rather than rejected, so callers must
    // check for UNKNOWN themselves.
    if (log.isDebugEnabled()) {
      log.debug("InfoItemType not found with name: {}", name);
    }
    return UNKNOWN;
  }

}
