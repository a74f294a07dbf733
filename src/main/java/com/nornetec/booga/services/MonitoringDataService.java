/*
 * Turns JSON system info and FPS messages and string workload events into monitoring samples, and
 * appends them to a CSV file. System info updates go through recordMonitoringData into a
 * DataBuffer, whose SystemInfoDataProcessor reduces a bucket to average, high and low values; each
 * processed bucket becomes one sample. flushMonitoringData writes the samples to
 * monitoringDataFile, then rebuilds the manager from the file's first rows so later flushes append
 * under the same columns. The synchronized methods share one lock over the manager, the buffer and
 * the FPS value, and onStartBenchmark starts over with a fresh manager.
 */
package com.nornetec.booga.services;

import android.content.Context;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.nornetec.arielle.csv.CsvReader;
import com.nornetec.arielle.csv.CsvWriter;
import com.nornetec.arielle.model.FpsData;
import com.nornetec.arielle.model.systeminfo.CpuData;
import com.nornetec.arielle.model.systeminfo.SystemInfo;
import com.nornetec.arielle.monitoring.BenchmarkEventType;
import com.nornetec.arielle.monitoring.DataSourceType;
import com.nornetec.arielle.monitoring.DataVariant;
import com.nornetec.arielle.monitoring.Event;
import com.nornetec.arielle.monitoring.MonitoringData;
import com.nornetec.arielle.monitoring.MonitoringDataManager;
import com.nornetec.arielle.monitoring.SamplingInfo;
import com.nornetec.arielle.monitoring.SamplingInfoTypeEnum;
import com.nornetec.arielle.monitoring.SeriesKey;
import com.nornetec.arielle.monitoring.VariableType;
import com.nornetec.arielle.monitoring.keys.BatterySeriesKey;
import com.nornetec.arielle.monitoring.keys.CpuCoreSeriesKey;
import com.nornetec.arielle.monitoring.keys.CpuLoadSeriesKey;
import com.nornetec.arielle.monitoring.keys.CpuSeriesKey;
import com.nornetec.arielle.monitoring.keys.GpuSeriesKey;
import com.nornetec.arielle.monitoring.keys.VariantSeriesKey;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MonitoringDataService implements IWorkloadEventService {
    private static final Logger logger = LoggerFactory.getLogger(MonitoringDataService.class);
    private static final ObjectMapper mapper = new ObjectMapper();
    private static final SamplingInfo SAMPLING_INFO = new SamplingInfo(SamplingInfoTypeEnum.INTERVAL, 1000);
    private static final SeriesKey BATTERY_LEVEL = new BatterySeriesKey(SAMPLING_INFO, DataSourceType.CPU_ID, VariableType.BATTERY_LEVEL);
    private static final SeriesKey TEMPERATURE = new BatterySeriesKey(SAMPLING_INFO, DataSourceType.CPU_ID, VariableType.BATTERY_TEMPERATURE);
    private static final SeriesKey FPS_KEY = new GpuSeriesKey(SAMPLING_INFO, DataSourceType.BENCHMARK, VariableType.FRAMES_PER_SECOND, "gpu");
    /**
     * Row limit used when restorePartialMonitoringData rereads the CSV.
     */
    static final int PREREAD_OLD_MONITORING_DATA_FROM_START= 100;
    private static final String START_TIME = "startTime";

    /**
     * Never cleared: resetMonitoringData and restorePartialMonitoringData replace it with a new
     * manager.
     */
    MonitoringDataManager monitoringDataManager;
    /**
     * Sample count of the data reread from the CSV, handed to CsvWriter.writeData on each flush;
     * it is zero after a reset.
     */
    private int oldMonitoringDataRows;
    /**
     * Starts as the invalid instance, so the first reset seeds nothing into the buffer. It is
     * volatile so getLatestSystemInfo can read it without the lock.
     */
    private volatile SystemInfo latestSystemInfo = SystemInfo.getInvalidInstance();

    private final DataBuffer<SystemInfo> dataBuffer = new DataBuffer<>(new SystemInfoDataProcessor());
    /**
     * A value of -1 means no unlogged FPS value has arrived yet; FPS is added to a buffered sample
     * only when this is 0 or more. A reset does not clear it.
     */
    private float latestFpsValue = -1f;
    /**
     * Fixed at construction and unchanged by onStartBenchmark, so every manager built here
     * measures run time from the same origin.
     */
    private final long startTime;
    private Context context = null;
    private File monitoringDataFile = null;

    public MonitoringDataService(Context context, File monitoringDataFile) {
        this.context = context;
        this.monitoringDataFile = monitoringDataFile;
        this.startTime = System.nanoTime();
        // Builds the first manager, so events can be recorded before any benchmark start.
        resetMonitoringData();
    }

    @Override
    public void receiveSystemInfoEvent(String eventData) {
        try {
            logger.debug("monitoringdataservice " + monitoringDataFile.getName() + " received systeminfoevent");
            // Parsing happens outside the lock, since only recordMonitoringData is synchronized. A
            // message Jackson cannot map is logged and dropped.
            recordMonitoringData(mapper.readValue(eventData, SystemInfo.class));
        } catch (IOException e) {
            logger.error("could not read event as system info message", e);
        }
    }

    @Override
    public synchronized void receiveFpsEvent(String eventData) {
        try {
            logger.debug("monitoringdataservice " + monitoringDataFile.getName() + " received fpsevent");
            FpsData fpsData = mapper.readValue(eventData, FpsData.class);
            // A logged FPS value becomes a sample of its own at once. Other values wait in
            // latestFpsValue and are attached to the next buffered sample.
            if (fpsData.isBdpLogged()) {
                int sampleId = monitoringDataManager.beginNewSample();
                monitoringDataManager.addSample(sampleId, FPS_KEY, String.valueOf(fpsData.getFps()));
            } else {
                latestFpsValue = fpsData.getFps();
            }
        } catch (IOException e) {
            logger.error("could not read event as fps data message", e);
        }
    }

    @Override
    public void receiveWorkloadEvent(String eventData) {
        try {
            logger.debug("monitoringdataservice " + monitoringDataFile.getName() + " received workloadevent");
            final Event e = new Event(eventData);
            logger.info("Received workload event: " + e);
            // Any exception, including one from building the Event out of the string, is logged
            // rather than thrown.
            recordEvent(e);
        } catch (Exception e) {
            logger.error("could not handle event", e);
        }
    }

    public synchronized void recordMonitoringData(SystemInfo systemInfo) {
        SystemInfo oldSystemInfo = latestSystemInfo;
        // Only strictly older updates are dropped; an equal timestamp is accepted.
        if (oldSystemInfo.getRelativeTimestampNs() > systemInfo.getRelativeTimestampNs()) {
            logger.warn("Rejecting received system info that is older than previous {} > {}", oldSystemInfo.getRelativeTimestampNs(), systemInfo.getRelativeTimestampNs());
            return;
        }
        // The incoming object replaces the old one and then accumulates the old one into itself,
        // so the instance passed in is changed.
        latestSystemInfo = systemInfo;
        latestSystemInfo.accumulate(oldSystemInfo);

        dataBuffer.record(systemInfo);
        // The buffer decides when a bucket is due. A partly filled bucket is processed only by
        // flushMonitoringData.
        if(dataBuffer.isTimeToProcessRecords()){
            processDataBufferRecords();
        }
    }

    private void processDataBufferRecords() {
        if(dataBuffer.isHavingData()) {
            // The cast holds only when processRecords returns the HiLoSystemInfo built by
            // SystemInfoDataProcessor.filter.
            HiLoSystemInfo bufferedData = (HiLoSystemInfo)dataBuffer.processRecords();
            // High, low and average values, plus the pending FPS value, all go into this one
            // sample.
            int sampleId = monitoringDataManager.beginNewSample();

            store(sampleId, bufferedData.getHigh(), DataVariant.HIGH);
            store(sampleId, bufferedData.getLow(), DataVariant.LOW);
            store(sampleId, bufferedData, DataVariant.AVERAGE);

            if (latestFpsValue >= 0) {
                monitoringDataManager.addSample(sampleId, FPS_KEY, String.valueOf(latestFpsValue));
            }
        }
    }


    /**
     * Input from processDataBufferRecords carries a single CPU entry, so j is 0 there. The high
     * and low objects hold only CPU load and average frequency, which is why battery and per-core
     * data are written for AVERAGE alone.
     */
    private void store(int sampleId, SystemInfo bufferedData, DataVariant variant) {
        ImmutableList<CpuData> cpus = bufferedData.getCpus();
        for (int j = 0; j < cpus.size(); j++) {
            CpuData cpu = cpus.get(j);

            SeriesKey cpuLoadSeriesKey = new VariantSeriesKey(variant,
                    new CpuLoadSeriesKey(SAMPLING_INFO, DataSourceType.CPU_ID, VariableType.CPU_LOAD, j));
            // Unlike the load key, this key has no CPU index, so each CPU entry writes its
            // frequency under the same key.
            SeriesKey cpuHzSeriesKey = new VariantSeriesKey(variant,
                    new CpuSeriesKey(SAMPLING_INFO, DataSourceType.CPU_ID, VariableType.CPU_FREQUENCY));

            monitoringDataManager.addSample(sampleId, cpuLoadSeriesKey, String.valueOf(cpu.getLoadPercentage()));
            monitoringDataManager.addSample(sampleId, cpuHzSeriesKey, String.valueOf(cpu.getAvgOfCoreFrequenciesMhz()));
            logger.debug("monitoring test, avgOfCoreFrequencies: " + String.valueOf(cpu.getAvgOfCoreFrequenciesMhz()));
        }

        if (variant == DataVariant.AVERAGE) { // store average-only data for some fields
            monitoringDataManager.addSample(sampleId,
                    new VariantSeriesKey(variant, BATTERY_LEVEL),
                    String.valueOf(bufferedData.getBattery().getLevel()));
            // The raw temperature is divided by 10, so 356 is stored as 35.6.
            monitoringDataManager.addSample(sampleId,
                    new VariantSeriesKey(variant, TEMPERATURE),
                    String.valueOf(bufferedData.getBattery().getTemperature() / 10.0));

            for (int j = 0; j < cpus.size(); j++) {
                CpuData cpu = cpus.get(j);
                int[] coreFrequencies = cpu.getCoreFrequenciesHz();
                // CPU entries without per-core frequencies are skipped.
                if (coreFrequencies == null) {
                    continue;
                }
                for (int i = 0; i < coreFrequencies.length; i++) {
                    // Divides by 1000, so a stored 1800000 becomes 1800.0.
                    double mhz = coreFrequencies[i] / SystemInfoDataProcessor.KHZ_TO_MHZ;
                    SeriesKey cpuCoreSeriesKey = new VariantSeriesKey(variant,
                            new CpuCoreSeriesKey(SAMPLING_INFO, DataSourceType.CPU_ID, VariableType.PROCESSOR_CORE_CLOCK_FREQUENCY, j, i));
                    monitoringDataManager.addSample(sampleId, cpuCoreSeriesKey, String.valueOf(mhz));
                    logger.debug("monitoring test, coreFrequencies: " + String.valueOf(mhz));
                }
            }
        }
    }

    private void writeToCsv() {
        final MonitoringData data = monitoringDataManager.getMonitoringData();
        // Until the series keys are locked, the header has not been written. In that case the file
        // is opened without append, which replaces any earlier content; later calls append rows
        // only.
        boolean firstCallWriteHeader = !data.isSeriesKeysLocked();
        logger.info("Writing CSV with {} columns, {} rows, write header: {}, to {}, keys:{}",
                data.getSeriesMap().size(), data.getSampleCount(), firstCallWriteHeader, monitoringDataFile, data.getSeriesKeys());
        FileOutputStream fios;
        CsvWriter csvWriter;
        try {
            fios = new FileOutputStream(monitoringDataFile, !firstCallWriteHeader);
            csvWriter = new CsvWriter(fios, data);
        } catch (FileNotFoundException e) {
            logger.error("could not create file {}", "monitoring.csv", e);
            // An open failure is rethrown unchecked, so flushMonitoringData fails with it.
            throw new RuntimeException(e);
        }

        try {
            try {
                if (firstCallWriteHeader) {
                    csvWriter.writeHeader();
                }
                csvWriter.writeData(oldMonitoringDataRows);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        } finally {
            // The stream is closed even when writing fails, and a close error is only logged.
            try {
                fios.close();
            } catch (IOException e) {
                logger.error("Closing csv", e);
            }
        }
    }

    private void restorePartialMonitoringData() {
        File csvFile = monitoringDataFile;
        // Runs right after writeToCsv, so the file normally exists; if it does not, this throws
        // IllegalStateException.
        Preconditions.checkState(csvFile.exists(), "This method assumes csv file was written previously.");
        MonitoringData monitoringData = null;
        try {
            CsvReader reader = new CsvReader(csvFile);
            // Read only first rows to restore series keys.
            monitoringData = reader.parseMonitoringData(PREREAD_OLD_MONITORING_DATA_FROM_START);
            // Do not skip writing so many lines next time.
            oldMonitoringDataRows = monitoringData.getSampleCount();
            logger.info("MonitoringData restored from previous CSV file with {} columns and {} rows",
                    monitoringData.getSeriesKeys().size(), oldMonitoringDataRows);
        } catch (IOException e) {
            throw new RuntimeException("Reading previously written CSV file failed " + csvFile, e);
        }
        // Samples held in memory before the flush are dropped here. The new manager holds only the
        // reread rows and keeps the same start time.
        monitoringDataManager = new MonitoringDataManager(monitoringData, this.getRunStartTimeNanos());
    }

    @Override
    public synchronized void flushMonitoringData() {
        // Before the header exists, a flush with an empty buffer is deferred because the columns
        // come from buffered data. Once the keys are locked, a flush goes ahead even with nothing
        // buffered.
        if (! monitoringDataManager.getMonitoringData().isSeriesKeysLocked()) {
            if (dataBuffer.getDataTotal() == 0) {
                logger.info("flushMonitoringData: Deferring. We must have buffered monitoring data so CSV header is determined.");
                return;
            }
        }
        logger.info("flushMonitoringData " + monitoringDataFile.getName());
        // process last missed values
        processDataBufferRecords();
        // Order matters: the last partial bucket is processed before writing, and the file is
        // reread only after it has been written.
        writeToCsv();
        restorePartialMonitoringData();
    }

    @Override
    public void resetMaxDetectedPowerSourceType() {
        // Not synchronized; it acts on whichever SystemInfo is latest when called.
        latestSystemInfo.getPowerSource().resetMaxDetectedType();
    }

    @Override
    public synchronized void recordEvent(Event event) {
        monitoringDataManager.addEvent(event);
    }

    @Override
    public synchronized void onStartBenchmark() {
        resetMonitoringData();
    }

    @Override
    public SystemInfo getLatestSystemInfo() {
        return latestSystemInfo;
    }

    @Override
    public long getLastEventNanos(BenchmarkEventType event) {
        return monitoringDataManager.getRunTimeNanosForLastEvent(event);
    }

    @Override
    public synchronized File getMonitoringDataTempCsvFile() {
        // A fixed file name in the app files directory, separate from monitoringDataFile; a new
        // File object is made on each call.
        return new File(context.getFilesDir(), "workload_event_service_temp_monitoring_data.csv");
    }

    @Override
    public long getFirstEventNanos(BenchmarkEventType benchmarkEventType) {
        return this.monitoringDataManager.getRunTimeNanosForFirstEvent(benchmarkEventType);
    }

    @Override
    public void configureDataBuffer(int bucketSize) {
        dataBuffer.configure(bucketSize);
    }

    private void resetMonitoringData() {
        logger.info("resetMonitoringData");
        oldMonitoringDataRows = 0;
        dataBuffer.reset();
        // Seeds the new buffer with the last valid reading so the first bucket after a reset has
        // data.
        if (latestSystemInfo.isValid()) {
            dataBuffer.record(latestSystemInfo);
        }
        MonitoringData monitoringData = new MonitoringData();
        // The fresh data starts with only the FPS series registered.
        monitoringData.addSeries(FPS_KEY);
        monitoringDataManager = new MonitoringDataManager(monitoringData, this.getRunStartTimeNanos());
    }

    private long getRunStartTimeNanos() {
        return startTime;
    }
    /**
     * Returns the same value as getRunStartTimeNanos, but publicly.
     */
    public long getStartNanos() {
        return startTime;
    }
}
