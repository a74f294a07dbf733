/*
 * Checks that monitoring data built through MonitoringDataManager survives a write by CsvWriter
 * and a parse by CsvReader, and that CsvReader.removeQuotes unescapes doubled quotes. The round
 * trip compares the series keys in order, the sample count and every value of the first two
 * samples. It then rebuilds an Event from the event series' first value and checks its type.
 */
package com.nornetec.arielle.csv;

import static org.junit.Assert.assertEquals;

import com.nornetec.arielle.model.types.WorkloadSetTypeEnum;
import com.nornetec.arielle.model.types.WorkloadType;
import com.nornetec.arielle.monitoring.BenchmarkEventType;
import com.nornetec.arielle.monitoring.Event;
import com.nornetec.arielle.monitoring.MonitoringData;
import com.nornetec.arielle.monitoring.MonitoringDataManager;
import com.nornetec.arielle.monitoring.SamplingInfo;
import com.nornetec.arielle.monitoring.SeriesKey;
import com.nornetec.arielle.monitoring.keys.EventSeriesKey;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class MonitoringCsvTest {

  /**
   * Samples gathered the way the monitoring service gathers them (an event, then key;value lines
   * of the system-info sampler) are written to CSV and read back unchanged.
   */
  @Test
  public void monitoringDataSurvivesCsvRoundTrip() throws Exception {
    // System.nanoTime() is passed as the manager's second argument, so no fixed clock value enters
    // the assertions; the test compares written data against read data, not against constants.
    MonitoringDataManager manager = new MonitoringDataManager(new MonitoringData(), System.nanoTime());
    manager.addEvent(new Event(BenchmarkEventType.BEGIN_WORKLOAD_WORK,
        WorkloadSetTypeEnum.SLING_SHOT_GT1_ES_31, WorkloadType.SLING_SHOT_GT1_ES_31, 0, 0));
    // The event added above and this sample together give the two samples that the count check
    // below expects.
    int sample = manager.beginNewSample();
    // The payload holds two key;value pairs. The first line ends in CRLF, the second in LF, and a
    // blank line follows.
    manager.addCsvData(new SamplingInfo(500), sample,
        "RootCollector/BatLevel;87\r\nRootCollector/BatTemp;31.5\n\n".getBytes(StandardCharsets.UTF_8));
    MonitoringData data = manager.getMonitoringData();

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    new CsvWriter(out, data).write();
    MonitoringData read = new CsvReader(new ByteArrayInputStream(out.toByteArray()))
        .parseMonitoringData(Integer.MAX_VALUE);

    // The key lists are compared as lists, so their order must match as well as their members.
    assertEquals(data.getSeriesKeys().asList(), read.getSeriesKeys().asList());
    assertEquals(2, read.getSampleCount());
    for (SeriesKey key : data.getSeriesKeys()) {
      for (int i = 0; i < 2; i++) {
        // The message is the key followed by the sample index, so a mismatch in the second sample
        // names that key and 1.
        assertEquals(key + " " + i, data.getSeriesMap().get(key).getValue(i),
            read.getSeriesMap().get(key).getValue(i));
      }
    }
    // Event can be rebuilt from a stored series value, so the event written as sample 0 is decoded
    // back and only its type is compared.
    assertEquals(BenchmarkEventType.BEGIN_WORKLOAD_WORK,
        new Event(read.getSeriesMap().get(EventSeriesKey.INSTANCE).getValue(0)).type);
  }

  /**
   * A doubled quote inside a quoted field is one literal quote, also at the field's end.
   */
  @Test
  public void doubledQuoteAtTheEndOfAQuotedFieldStays() {
    // The text holds an opening quote, a, a doubled quote and a closing quote; the result keeps
    // one quote after a.
    assertEquals("a\"", CsvReader.removeQuotes("\"a\"\"\"", 1));
    // Four quotes are a quoted field whose inside is one doubled quote, so the result is a single
    // quote, not an empty string.
    assertEquals("\"", CsvReader.removeQuotes("\"\"\"\"", 1));
  }
}
