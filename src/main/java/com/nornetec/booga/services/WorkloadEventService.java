/*
 * Collects device monitoring data for a benchmark run and keeps it in a temporary CSV file. Three
 * broadcast receivers take in system info JSON, fps JSON and workload event strings. System info
 * samples are checked for time order, accumulated onto the previous sample and buffered. When the
 * buffer is due, its records are reduced to high, low and average values and stored as one sample,
 * together with the latest fps. flushMonitoringData appends the pending samples to the CSV and
 * then rebuilds the monitoring data manager by reading that CSV back. The run start time is kept
 * in shared preferences: onStartBenchmark sets it and starts fresh data, while onCreate either
 * resumes from an existing temp file or starts fresh.
 */
package com.nornetec.booga.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.IBinder;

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

/**
 * Service that receives system info, frame rate and workload events by broadcast, buffers
 * and processes them, and writes the resulting monitoring data to a temporary CSV file.
 */
public class WorkloadEventService extends Service implements IWorkloadEventService {

	private static final Logger logger = LoggerFactory.getLogger(WorkloadEventService.class);
	/**
	 * Set in onCreate before the receivers are registered and cleared by unregister, so a second
	 * call from stopService or onDestroy does nothing.
	 */
	private boolean registered;
	/**
	 * Shared by the system info and fps receivers to parse their JSON extras.
	 */
	private static final ObjectMapper mapper = new ObjectMapper();

	// Row count passed to the CSV reader when restoring previously written monitoring data.
	static final int PREREAD_OLD_MONITORING_DATA_FROM_START = 100;
	/**
	 * Shared preferences key for the run start time; onStartBenchmark writes it and
	 * getRunStartTimeNanos reads it.
	 */
	private static final String START_TIME = "startTime";
	private SharedPreferences sharedPreferences;

	private BroadcastReceiver systemInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A parse failure is logged and the broadcast is dropped, so the buffer and latest
			// system info stay unchanged.
			String json = intent.getStringExtra("json_event");
			try {
				recordMonitoringData(mapper.readValue(json, SystemInfo.class));
			} catch (IOException e) {
				logger.error("could not read event as system info message", e);
			}
		}
	};

	private BroadcastReceiver renderingStatsReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String json = intent.getStringExtra("fps_data");
			try {
				FpsData fpsData = mapper.readValue(json, FpsData.class);
				// A logged fps value gets its own new sample at once. Any other value is held in
				// latestFpsValue and attached to the next processed system info sample.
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
	};

	private BroadcastReceiver eventReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any exception, including one from the Event constructor, is logged here instead of
			// escaping onReceive.
			try {
				String event = intent.getStringExtra("event");
				Event e = new Event(event);
				logger.info("Received workload event: " + e);
				recordEvent(e);
			} catch (Exception e) {
				logger.error("could not handle event", e);
			}
		}
	};

	// Latest fps value, stored together with the next processed system info sample.
	// A negative value means no fps value has been received.
	private float latestFpsValue = -1;
	/**
	 * All series keys in this class are built with this one interval sampling info.
	 */
	private static final SamplingInfo samplingInfo = new SamplingInfo(SamplingInfoTypeEnum.INTERVAL, 1000);

	private static final SeriesKey BATTERY_LEVEL = new BatterySeriesKey(
			samplingInfo, DataSourceType.CPU_ID, VariableType.BATTERY_LEVEL
	);
	private static final SeriesKey TEMPERATURE = new BatterySeriesKey(
			samplingInfo, DataSourceType.CPU_ID, VariableType.BATTERY_TEMPERATURE
	);

	/**
	 * Added to every fresh MonitoringData in resetMonitoringData, so the fps column exists before
	 * any fps value arrives.
	 */
	private static final SeriesKey FPS_KEY = new GpuSeriesKey(
			samplingInfo, DataSourceType.BENCHMARK, VariableType.FRAMES_PER_SECOND, "gpu");
	/**
	 * Volatile because getLatestSystemInfo reads it without the lock. The initial invalid instance
	 * is never buffered, because of the isValid check in resetMonitoringData.
	 */
	private volatile SystemInfo latestSystemInfo = SystemInfo.getInvalidInstance();
	/**
	 * processRecords results are cast to HiLoSystemInfo in processDataBufferRecords, so the
	 * processor must return that type.
	 */
	private final DataBuffer<SystemInfo> dataBuffer = new DataBuffer<>(
			new SystemInfoDataProcessor());
	/**
	 * Replaced as a whole by resetMonitoringData and by restorePartialMonitoringData.
	 */
	MonitoringDataManager monitoringDataManager;

	/**
	 * Sample count read back from the CSV by the last restore; it is passed to CsvWriter.writeData
	 * on the next write.
	 */
	private int oldMonitoringDataRows;

	@Override
	public void receiveSystemInfoEvent(String something) {

	}
	@Override
	public void receiveFpsEvent(String something) {

	}
	@Override
	public void receiveWorkloadEvent(String something) {

	}

	@Override
	public synchronized void flushMonitoringData() {

		// With unlocked series keys and an empty buffer the CSV header can't be determined yet, so
		// nothing is written. For example, a flush right after a reset with no system info
		// received yet does nothing.
		if (!monitoringDataManager.getMonitoringData().isSeriesKeysLocked() && dataBuffer.getDataTotal() == 0) {
			logger.info("flushMonitoringData: Deferring. We must have buffered monitoring data " +
					"so CSV header is determined.");
			return;
		}
		logger.info("flushMonitoringData");
		// Buffered records are turned into a sample first so they are part of this write.
		processDataBufferRecords();
		writeToCsv();

		// Restore monitoring data from the CSV file just written.
		restorePartialMonitoringData();
	}

	@Override
	public synchronized void resetMaxDetectedPowerSourceType(){
		latestSystemInfo.getPowerSource().resetMaxDetectedType();
	}

	@Override
	public synchronized void recordEvent(Event event) {
		monitoringDataManager.addEvent(event);
	}

	public synchronized void recordMonitoringData(SystemInfo systemInfo) {

		SystemInfo oldSystemInfo = this.latestSystemInfo;
		// Only strictly older samples are rejected: with a previous timestamp of 2000, a new one
		// of 1500 is dropped and 2000 is accepted.
		if (oldSystemInfo.getRelativeTimestampNs() > systemInfo.getRelativeTimestampNs()) {
			logger.warn("Rejecting received system info that is older than previous {} > {}",
					oldSystemInfo.getRelativeTimestampNs(), systemInfo.getRelativeTimestampNs());
			return;
		}

		this.latestSystemInfo = systemInfo;
		// systemInfo and latestSystemInfo are the same object here, so the record buffered below
		// is the accumulated one.
		this.latestSystemInfo.accumulate(oldSystemInfo);

		dataBuffer.record(systemInfo);

		// When time arrives, process the buffered data record(s)
		if (dataBuffer.isTimeToProcessRecords()) {
			processDataBufferRecords();
		}
	}

	private void processDataBufferRecords() {

		// Returning here avoids creating an empty sample.
		if (!dataBuffer.isHavingData()) {
			return;
		}

		HiLoSystemInfo bufferedData = (HiLoSystemInfo) dataBuffer.processRecords();

		// One sample id holds the high, low and average values and the fps, so they share one row.
		int sampleId = monitoringDataManager.beginNewSample();
		store(sampleId, bufferedData.getHigh(), DataVariant.HIGH);
		store(sampleId, bufferedData.getLow(), DataVariant.LOW);
		store(sampleId, bufferedData, DataVariant.AVERAGE);

		// Store the latest fps value in the same sample as the processed system info.
		if (latestFpsValue >= 0) {
			monitoringDataManager.addSample(sampleId, FPS_KEY, String.valueOf(latestFpsValue));
		}
	}

	private void resetMonitoringData() {
		logger.info("resetMonitoringData");
		File outputFile = getMonitoringDataTempCsvFile();
		// The file is deleted because the fresh MonitoringData built below makes writeToCsv write
		// a header and truncate the file on its next call.
		if (outputFile.exists()) {
			logger.info("Deleting old monitoring file " + outputFile);
			outputFile.delete();
		}

		// Start the buffer over, keeping the latest valid system info as its first record.
		dataBuffer.reset();
		if (latestSystemInfo.isValid()) {
			dataBuffer.record(latestSystemInfo);
		}

		MonitoringData monitoringData = new MonitoringData();
		monitoringData.addSeries(FPS_KEY);

		// Uses the stored start time, or the current nanoTime if none has been stored.
		this.monitoringDataManager = new MonitoringDataManager(monitoringData, getRunStartTimeNanos());
	}

	private void restorePartialMonitoringData() {
		File csvFile = getMonitoringDataTempCsvFile();
		// writeToCsv and the exists check in onCreate both ensure this holds for the callers in
		// this class.
		Preconditions.checkState(csvFile.exists(), "This method assumes csv file was written previously.");
		MonitoringData monitoringData;
		try {
			CsvReader reader = new CsvReader(csvFile);
			monitoringData = reader.parseMonitoringData(PREREAD_OLD_MONITORING_DATA_FROM_START);

			oldMonitoringDataRows = monitoringData.getSampleCount();

			logger.info("MonitoringData restored from previous CSV file with {} columns and {} rows", monitoringData.getSeriesKeys().size(), oldMonitoringDataRows);
		} catch (IOException e) {
			// The failure becomes unchecked and propagates to flushMonitoringData's caller, or out
			// of onCreate.
			throw new RuntimeException("Reading previously written CSV file failed " + csvFile,
					e);
		}
		this.monitoringDataManager = new MonitoringDataManager(monitoringData, getRunStartTimeNanos());
	}

	private void writeToCsv() {
		MonitoringData monitoringData = this.monitoringDataManager.getMonitoringData();

		File outputFile = getMonitoringDataTempCsvFile();

		// Before the series keys are locked, the file is opened without append and gets a header;
		// every later write appends data only.
		boolean firstCallWriteHeader = !monitoringData.isSeriesKeysLocked();

		logger.info("Writing CSV with {} columns, {} rows, write header: {}, to {}, keys:{}",
				monitoringData.getSeriesMap().size(), monitoringData.getSampleCount(), firstCallWriteHeader, outputFile, monitoringData.getSeriesKeys());

		FileOutputStream fios;
		CsvWriter monitoringCsvWriter;
		boolean append = !firstCallWriteHeader;
		try {
			fios = new FileOutputStream(outputFile, append);
			monitoringCsvWriter = new CsvWriter(fios, monitoringData);
		} catch (FileNotFoundException e) {
			logger.error("could not create file {}", "monitoring.csv", e);
			throw new RuntimeException(e);
		}
		try {
			if (firstCallWriteHeader) {
				monitoringCsvWriter.writeHeader();
			}
			monitoringCsvWriter.writeData(oldMonitoringDataRows);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			// Closed in finally, so the stream is released even when writing fails; a close
			// failure is only logged.
			try {
				fios.close();
			} catch (IOException e) {
				logger.error("Closing csv", e);
			}
		}
	}

	@Override
	public synchronized File getMonitoringDataTempCsvFile() {
		// A fixed name in the app's private files directory, used by reset, restore, write and
		// onCreate alike.
		return new File(this.getFilesDir(), "workload_event_service_temp_monitoring_data.csv");
	}

	/**
	 * Stores one SystemInfo under the given variant. HIGH and LOW get only CPU load and frequency;
	 * AVERAGE also gets battery and per-core values.
	 */
	private void store(int sampleId, SystemInfo bufferedData, DataVariant variant) {

		ImmutableList<CpuData> cpus = bufferedData.getCpus();
		for (int i = 0; i < cpus.size(); i++) {
			CpuData cpu = cpus.get(i);
			// The load key is indexed by the CPU's position i, while the frequency key is built
			// without an index.
			SeriesKey cpuLoadSeriesKey = new VariantSeriesKey(variant, new CpuLoadSeriesKey(samplingInfo, DataSourceType.CPU_ID, VariableType.CPU_LOAD, i));
			SeriesKey cpuHzSeriesKey = new VariantSeriesKey(variant, new CpuSeriesKey(samplingInfo, DataSourceType.CPU_ID, VariableType.CPU_FREQUENCY));

			monitoringDataManager.addSample(sampleId, cpuLoadSeriesKey, String.valueOf(cpu.getLoadPercentage()));
			monitoringDataManager.addSample(sampleId, cpuHzSeriesKey, String.valueOf(cpu.getAvgOfCoreFrequenciesMhz()));
		}

		// Battery level, temperature and per-core frequencies are stored only for the average
		// variant.
		if (variant == DataVariant.AVERAGE) {

			SeriesKey batteryLevelSeriesKey = new VariantSeriesKey(variant, BATTERY_LEVEL);
			SeriesKey temperatureSeriesKey = new VariantSeriesKey(variant, TEMPERATURE);

			monitoringDataManager.addSample(sampleId, batteryLevelSeriesKey, String.valueOf(bufferedData.getBattery().getLevel()));
			// The raw temperature is divided by 10, so 352 is stored as 35.2.
			monitoringDataManager.addSample(sampleId, temperatureSeriesKey, String.valueOf((double) bufferedData.getBattery().getTemperature() / 10D));

			for (int i = 0; i < cpus.size(); i++) {
				CpuData cpu = cpus.get(i);
				int[] coreFrequenciesHz = cpu.getCoreFrequenciesHz();
				// A CPU without a core frequency array adds no per-core samples.
				if (coreFrequenciesHz != null) {
					for (int j = 0; j < coreFrequenciesHz.length; j++) {
						double mhz = coreFrequenciesHz[j] / SystemInfoDataProcessor.KHZ_TO_MHZ;

						// One key for each CPU index i and core index j.
						SeriesKey cpuCoreSeriesKey = new VariantSeriesKey(variant, new CpuCoreSeriesKey(samplingInfo, DataSourceType.CPU_ID, VariableType.PROCESSOR_CORE_CLOCK_FREQUENCY, i, j));

						monitoringDataManager.addSample(sampleId, cpuCoreSeriesKey, String.valueOf(mhz));
					}
				}
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		logger.info("onStartCommand startTime: {}", getRunStartTimeNanos());
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
		logger.info("onRebind");
	}

	@Override
	public boolean onUnbind(Intent intent) {
		logger.info("onUnbind");
		return super.onUnbind(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		logger.info("onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onLowMemory() {
		logger.info("onLowMemory");
		super.onLowMemory();
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		logger.info("onTaskRemoved");
		super.onTaskRemoved(rootIntent);
	}

	@Override
	public void onTrimMemory(int level) {
		logger.info("onTrimMemory level: {}", level);
		super.onTrimMemory(level);
	}

	@Override
	public void onCreate() {

		logger.info("onCreate");

		// Private preferences that hold the run start time across service restarts.
		sharedPreferences = getSharedPreferences("workload_event_service.properties", Context.MODE_PRIVATE);

		this.registered = true;

		registerReceiver(systemInfoReceiver, new IntentFilter("com.nornetec.system_info"));
		registerReceiver(renderingStatsReceiver, new IntentFilter("com.nornetec.rendering_stats"));
		registerReceiver(eventReceiver, new IntentFilter("com.nornetec.event"));

		// Continue from an existing temp file, otherwise start with fresh monitoring data.
		if( getMonitoringDataTempCsvFile().exists()) {
			restorePartialMonitoringData();
		} else {
			resetMonitoringData();
		}


		super.onCreate();
	}

	@Override
	public void onDestroy() {
		logger.info("onDestroy startTime: {}", getRunStartTimeNanos());
		unregister();
		super.onDestroy();
	}

	private long getRunStartTimeNanos() {
		// Until onStartBenchmark stores a value, each call returns a different current nanoTime.
		return sharedPreferences.getLong(START_TIME, System.nanoTime());
	}

	@Override
	public boolean stopService(Intent name) {
		logger.info("stopService {}", name);
		// unregister is also called by onDestroy; the registered flag keeps the receivers from
		// being unregistered twice.
		unregister();
		return super.stopService(name);
	}

	public void unregister() {
		if (this.registered) {
			this.registered = false;

			unregisterReceiver(eventReceiver);
			unregisterReceiver(renderingStatsReceiver);
			unregisterReceiver(systemInfoReceiver);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new binder wrapping this same service instance.
		return new WorkloadEventServiceBinder(this);
	}

	@Override
	public synchronized void configureDataBuffer(int bucketSize) {
		dataBuffer.configure(bucketSize);
	}

	@Override
	public void onStartBenchmark() {

		// nanoTime gives a relative clock, matching the relative timestamps of the system info
		// samples.
		long startTime = System.nanoTime();
		logger.info("onStartBenchmark startTime: {}", startTime);

		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putLong(START_TIME, startTime);
		// apply updates the in-memory preferences at once, so resetMonitoringData below already
		// reads the new start time.
		edit.apply();

		resetMonitoringData();
	}

	@Override
	public long getFirstEventNanos(BenchmarkEventType eventType) {
		// Reads the current manager without the lock; after a flush this is the manager rebuilt
		// from the CSV.
		return monitoringDataManager.getRunTimeNanosForFirstEvent(eventType);
	}

	@Override
	public SystemInfo getLatestSystemInfo() {
		return latestSystemInfo;
	}

	@Override
	public long getLastEventNanos(BenchmarkEventType eventType) {
		return monitoringDataManager.getRunTimeNanosForLastEvent(eventType);
	}

	public long getStartNanos() {
		// The start time the current manager was built with.
		return monitoringDataManager.getStartNanos();
	}
}
