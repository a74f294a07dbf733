/*
 * Records timed samples into a shared MonitoringData and converts their stored times back to
 * System.nanoTime values. beginNewSample and addEvent open the next sample index and stamp it with
 * seconds since startNanos; addEvent also stores the event string, and addCsvData adds key;value
 * lines to a given sample. The first or last sample with a given event type can then be turned
 * back into nanoseconds. Mutating calls lock on the data object.
 */
package com.nornetec.arielle.monitoring;

import com.nornetec.arielle.csv.CsvConstants;
import com.nornetec.arielle.monitoring.keys.EventSeriesKey;
import com.nornetec.arielle.monitoring.keys.RunTimeSeriesKey;
import com.google.common.base.Predicate;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MonitoringDataManager {
  public static final String RUN_TIME_FORMAT = "%.3f";
  private static final Logger logger = LoggerFactory.getLogger(MonitoringDataManager.class);
  /**
   * One second in nanoseconds, 1_000_000_000, used for conversion in both directions.
   */
  private static final long NANOS_IN_SEC = TimeUnit.NANOSECONDS.convert(1, TimeUnit.SECONDS);
  private int sampleIndex = -1;
  private final MonitoringData data;
  private final long startNanos;

  public MonitoringDataManager(MonitoringData data, long startNanos) {
    this.data = data;
    // Continues after any samples already present: with 3 existing rows, the first beginNewSample
    // yields index 3.
    sampleIndex = data.getSampleCount() - 1;
    this.startNanos = startNanos;
  }

  public double timeSecondsSinceStart() {
    return (double) (System.nanoTime() - startNanos) / (double) NANOS_IN_SEC;
  }

  public void addCsvData(SamplingInfo samplingInfo,
                         int sampleIndex,
                         byte[] csvDataBytes) {
    synchronized (data) {
      // After trimming, each non-blank line must be key;value. Blank lines are skipped, and any
      // other column count throws.
      String[] csvDataLines = new String(csvDataBytes, CsvConstants.ENCODING).split("\n");
      for (int i = 0; i < csvDataLines.length; i++) {
        String line = csvDataLines[i];
        String[] keyValuePair = splitLineToColumns(line);
        if (keyValuePair.length == 0) {
          continue;
        }
        if (keyValuePair.length != 2) {
          throw new IllegalArgumentException("Unexpected monitoring data from SystemInfo: " + line);
        }

        String keyName = keyValuePair[0];
        String sample = keyValuePair[1];
        SeriesKey seriesKey = SeriesKeyUtil.parseByName(keyName, samplingInfo);
        // Goes through the checked addSample, so sampleIndex must already have been opened by
        // beginNewSample.
        addSample(sampleIndex, seriesKey, sample);
      }
    }
  }

  public int beginNewSample() {
    synchronized (data) {
      sampleIndex++;
      addSampleBasicData();
      return sampleIndex;
    }
  }

  public MonitoringData getMonitoringData() {
    synchronized (data) {
      return data;
    }
  }

  public void addEvent(Event e) {
    synchronized (data) {
      // Opening the sample first stamps its time, so the event's time can later be read back by
      // getRunTimeNanos. The nested lock on data is allowed because Java monitors are reentrant.
      beginNewSample();
      addSample(sampleIndex, EventSeriesKey.INSTANCE, e.toString());
      logger.info("addEvent sampleIndex:{}, time:{}s, event:{}", sampleIndex, getSampleSecondsSinceStart(sampleIndex), e);
    }
  }

  private void addSampleBasicData() {
    double time = timeSecondsSinceStart();
    // Locale.ROOT keeps '.' as the decimal separator so Double.parseDouble can read the value
    // back. Three decimals limit stored times to millisecond precision.
    addSample(RunTimeSeriesKey.INSTANCE, String.format(Locale.ROOT, "%.3f", time));
  }

  private void addSample(SeriesKey key, String value) {
    data.addSample(sampleIndex, key, value);
  }

  public void addSample(int sampleIndexSpecified, SeriesKey key, String value) {
    // Rejects indices beyond the last one opened; earlier indices stay writable as long as their
    // slot is empty.
    if (sampleIndex < sampleIndexSpecified)
      throw new IllegalArgumentException("BeginNewSample not called. Index " + sampleIndexSpecified + " is not valid.");
    data.addSample(sampleIndexSpecified, key, value);
  }

  private static String[] splitLineToColumns(String line) {
    String s = line.trim();
    return s.length() == 0 ? new String[0] : s.split(";");
  }

  public long getRunTimeNanos(int sampleId) {
    double seconds = getSampleSecondsSinceStart(sampleId);
    // For example, a stored "1.250" gives 1_250_000_000 ns, to which startNanos is added. A
    // missing time reads as "0" and yields startNanos.
    long relateiveToBmStartNanos = (long) (NANOS_IN_SEC * seconds);
    long systemGetNanosTime = relateiveToBmStartNanos + startNanos;
    logger.trace("getRunTimeNanos sampleId{}, sample time from to run start: {}s, in System.getNanos():{}ns",
        sampleId, seconds, systemGetNanosTime);
    return systemGetNanosTime;
  }

  private double getSampleSecondsSinceStart(int sampleId) {
    return Double.parseDouble(data.getValue(RunTimeSeriesKey.INSTANCE, sampleId, "0"));
  }

  public long getRunTimeNanosForLastEvent(final BenchmarkEventType eventType) {
    int sampleId = data.findLastMatchingSampleId(EventSeriesKey.INSTANCE, new Predicate<String>() {
      @Override
      public boolean apply(@Nullable String s) {
        // Every non-null event sample is parsed back into an Event just to compare its type.
        return s != null && new Event(s).getType() == eventType;
      }
    });
    if (sampleId < 0) {
      logger.trace("getRunTimeNanosForLastEvent({}), sampleId with event type not found.", eventType);
      // When no event matches, startNanos, the run start itself, is returned.
      return startNanos;
    }
    return getRunTimeNanos(sampleId);
  }

  public long getStartNanos() {
    return startNanos;
  }

  public long getRunTimeNanosForFirstEvent(final BenchmarkEventType eventType) {
    int sampleId = data.findFirstMatchingSampleId(EventSeriesKey.INSTANCE, new Predicate<String>() {
      @Override
      public boolean apply(@Nullable String s) {
        return s != null && new Event(s).getType() == eventType;
      }
    });
    if (sampleId < 0) {
      logger.trace("getRunTimeNanosForFirstEvent({}), sampleId with event type not found.", eventType);
      return startNanos;
    }
    return getRunTimeNanos(sampleId);
  }
}
