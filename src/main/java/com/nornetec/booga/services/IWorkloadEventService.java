/*
 * Contract for receiving benchmark events as strings (system info, FPS, workload), flushing
 * collected monitoring data, and reading the latest system info and first or last event times.
 */
package com.nornetec.booga.services;

import com.nornetec.arielle.model.systeminfo.SystemInfo;
import com.nornetec.arielle.monitoring.BenchmarkEventType;
import com.nornetec.arielle.monitoring.Event;

import java.io.File;

public interface IWorkloadEventService {
    void receiveSystemInfoEvent(String eventData);

    void receiveFpsEvent(String eventData);

    void receiveWorkloadEvent(String eventData);

    void flushMonitoringData();

    void resetMaxDetectedPowerSourceType();

    void recordEvent(Event event);

    void onStartBenchmark();

    SystemInfo getLatestSystemInfo();

    long getLastEventNanos(BenchmarkEventType event);

    File getMonitoringDataTempCsvFile();

    long getFirstEventNanos(BenchmarkEventType beginWorkloadInit);

    /**
     * MonitoringDataService passes this value to its DataBuffer as the bucket size, while
     * NoOpWorkloadEventService throws.
     */
    void configureDataBuffer(int i);
}
