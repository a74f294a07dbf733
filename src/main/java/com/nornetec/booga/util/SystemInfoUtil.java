package com.nornetec.booga.util;

/**
 * System facts the run settings need.
 */
public class SystemInfoUtil {

    /**
     * The number of processors the runtime may use, e.g. as the thread count of a workload.
     */
    public static int getAvailableProcessors() {
        return Runtime.getRuntime().availableProcessors();
    }
}
