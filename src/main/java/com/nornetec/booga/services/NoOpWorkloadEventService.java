/*
 * Stands in where no monitoring is wanted, shared through NO_OP_SERVICE. Event and flush calls are
 * ignored, and queries return the invalid SystemInfo, zero times or a null file. onStartBenchmark
 * and configureDataBuffer throw IllegalStateException, so callers must never start a benchmark or
 * size a buffer through this object.
 */
package com.nornetec.booga.services;

import com.nornetec.arielle.model.systeminfo.SystemInfo;
import com.nornetec.arielle.monitoring.BenchmarkEventType;
import com.nornetec.arielle.monitoring.Event;

import java.io.File;

public class NoOpWorkloadEventService implements IWorkloadEventService{
    public static final IWorkloadEventService NO_OP_SERVICE = new NoOpWorkloadEventService();

    @Override
    public void receiveSystemInfoEvent(String eventData) {
        // no-op
    }

    @Override
    public void receiveFpsEvent(String eventData) {
        // no-op
    }

    @Override
    public void receiveWorkloadEvent(String eventData) {
        // no-op
    }

    @Override
    public void flushMonitoringData() {
        // no-op
    }

    @Override
    public void resetMaxDetectedPowerSourceType() {
        // no-op
    }

    @Override
    public void recordEvent(Event event) {
        // no-op
    }

    @Override
    public void onStartBenchmark() {
        throw new IllegalStateException("This mock object should never be initialized.");
    }

    @Override
    public SystemInfo getLatestSystemInfo() {
        return SystemInfo.getInvalidInstance();
    }

    @Override
    public long getLastEventNanos(BenchmarkEventType event) {
        return 0L;
    }

    @Override
    public File getMonitoringDataTempCsvFile() {
        // Null, so callers must check the result before using it as a file.
        return null;
    }

    @Override
    public long getFirstEventNanos(BenchmarkEventType beginWorkloadInit) {
        return 0L;
    }

    @Override
    public void configureDataBuffer(int bucketSize) {
        throw new IllegalStateException("This mock object should never be initialized.");
    }
}
