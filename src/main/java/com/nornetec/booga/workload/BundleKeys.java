/*
 * Names of the intent and bundle extras exchanged between the benchmark run activity and
 * workloads; sender and receiver must read and write the same constant.
 */
package com.nornetec.booga.workload;

public class BundleKeys {

    /**
     * Settings XML is sent as a plain string extra.
     */
    public static final String SETTINGS_XML_KEY = "com.nornetec.android.SettingsXml";

    /**
     * Result XML comes back as a packed byte array, not as a string.
     */
    public static final String WORKLOAD_RESULT_XML_KEY = "com.nornetec.android.WorkloadResultXml";

    public static final String INSTALL_TEST_DATA = "com.nornetec.android.InstallDLC";

    public static final String BENCHMARK_RUN_XML = "com.nornetec.android.BenchmarkRunXml";

    public static final String BENCHMARK_RUN_ERROR = "com.nornetec.android.BenchmarkRunError";

    public static final String BENCHMARK_FILE_PATH = "com.nornetec.android.BenchmarkFilePath";

    public static final String BENCHMARK_TEST_FAMILY = "com.nornetec.android.BenchmarkTestType";

    public static final String BENCHMARK_TEST_PRESET = "com.nornetec.android.BenchmarkTestPreset";

    public static final String BENCHMARK_TEST_VERSION = "com.nornetec.android.BenchmarkTestVersion";

    public static final String BENCHMARK_ERROR_MESSAGE = "com.nornetec.android.BenchmarkErrorMessage";

    public static final String BENCHMARK_RESULT_PATH = "com.nornetec.android.BenchmarkResultZip";

}
