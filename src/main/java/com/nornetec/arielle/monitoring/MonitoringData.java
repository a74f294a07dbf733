/*
 * Holds monitoring samples as a map from series key to Series, where each series is a list of
 * string samples indexed by sample number and unwritten positions stay null. The map is immutable
 * and is swapped for a larger copy whenever addSample or addSeries meets a new key, while the
 * Series lists inside it change in place. The locked flag forbids new keys, and searches and
 * lookups answer -1 or a default for absent keys and null slots.
 */
package com.nornetec.arielle.monitoring;

import com.nornetec.arielle.monitoring.keys.EventSeriesKey;
import com.nornetec.arielle.monitoring.keys.RunTimeSeriesKey;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class MonitoringData {
  private final boolean seriesKeysLocked;
  public ImmutableMap<SeriesKey, Series> seriesMap;

  public MonitoringData() {
    // Starts with no series and unlocked keys, so series are created as samples arrive.
    this(ImmutableList.<SeriesKey>of(), false);
  }

  private MonitoringData(ImmutableMap<SeriesKey, Series> seriesMap, boolean seriesKeysLocked) {
    this.seriesKeysLocked = seriesKeysLocked;
    this.seriesMap = seriesMap;
  }

  public MonitoringData(Collection<SeriesKey> seriesKeys) {
    // A caller-supplied key set is locked by default, so a sample for any key outside it fails in
    // addSeries.
    this(seriesKeys, true);
  }

  public MonitoringData(Collection<SeriesKey> seriesKeys, boolean seriesKeysLocked) {
    this(getEmptySeriesMap(seriesKeys), seriesKeysLocked);
  }

  public MonitoringData lockSeriesKeys() {
    // The new instance shares the same map and Series objects, so samples added through either are
    // visible in both. Only the returned instance rejects new keys.
    return new MonitoringData(seriesMap, true);
  }

  private static ImmutableMap<SeriesKey, Series> getEmptySeriesMap(Collection<SeriesKey> seriesKeys) {
    ImmutableMap.Builder<SeriesKey, Series> builder = ImmutableMap.builder();
    for (SeriesKey seriesKey : seriesKeys) {
      builder.put(seriesKey, new Series(seriesKey));
    }
    return builder.build();
  }

  public void addSample(int sampleIndex, SeriesKey seriesKey, String sample) {
    addSeries(seriesKey);
    // Each index of a series may be written only once; writing to a non-null slot again throws.
    if (seriesMap.get(seriesKey).size() > sampleIndex &&
        seriesMap.get(seriesKey).getSamples().get(sampleIndex) != null) {
      throw new IllegalArgumentException("Sample already stored " + seriesKey.getName() + " " + sampleIndex);
    }

    List<String> list = seriesMap.get(seriesKey).getSamples();
    // an empty (null) slot below the current size is filled in place
    if (sampleIndex >= 0 && sampleIndex < list.size()) {
      list.set(sampleIndex, sample);
      return;
    }
    // Gaps are padded with null: with size 2 and sampleIndex 5, nulls go to indices 2, 3 and 4 and
    // the sample lands at 5.
    for (int i = list.size(); i < sampleIndex; i++) {
      list.add(null);
    }
    list.add(sample);
  }

  public void addSeries(SeriesKey seriesKey) {
    if (!seriesMap.containsKey(seriesKey)) {
      Preconditions.checkState(!seriesKeysLocked, "Series keys are locked and trying to add " + seriesKey);
      seriesMap = ImmutableMap.<SeriesKey, Series>builder().putAll(seriesMap).put(seriesKey, new Series(seriesKey)).build();
    }
  }

  public Map<SeriesKey, Series> getSeriesMap() {
    return seriesMap;
  }

  /**
   * Uses the longest series length as the number of sample rows, since some series hold fewer
   * samples than others.
   */
  public int getSampleCount() {
    int maxSampleCount = 0;
    for (Series series : seriesMap.values()) {
      maxSampleCount = Math.max(series.size(), maxSampleCount);
    }
    return maxSampleCount;
  }

  /**
   * Scans from the newest sample backwards, skipping null slots. Returns -1 when the key is absent
   * or nothing matches.
   */
  public int findLastMatchingSampleId(EventSeriesKey key, Predicate<String> pred) {
    if (seriesMap.containsKey(key)) {
      List<String> samples = seriesMap.get(key).getSamples();
      for (int i = samples.size() - 1; i >= 0; i--) {
        String sample = samples.get(i);
        if (sample != null && pred.apply(sample)) {
          return i;
        }
      }
      return -1;
    }
    return -1;
  }

  public int findFirstMatchingSampleId(EventSeriesKey key, Predicate<String> pred) {
    if (seriesMap.containsKey(key)) {
      List<String> samples = seriesMap.get(key).getSamples();
      for (int i = 0; i < samples.size(); i++) {
        String sample = samples.get(i);
        if (sample != null && pred.apply(sample)) {
          return i;
        }
      }
      return -1;
    }
    return -1;
  }

  /**
   * Falls back to defaultValue when the key is absent, sampleId is past the end, or the slot is
   * null.
   */
  public String getValue(RunTimeSeriesKey key, int sampleId, String defaultValue) {
    if (seriesMap.containsKey(key)) {
      List<String> samples = seriesMap.get(key).getSamples();
      if (samples.size() > sampleId) {
        String value = samples.get(sampleId);
        if (value != null) {
          return value;
        }
      }
    }
    return defaultValue;
  }

  public ImmutableCollection<SeriesKey> getSeriesKeys() {
    return seriesMap.keySet();
  }

  public boolean isSeriesKeysLocked() {
    return seriesKeysLocked;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    MonitoringData that = (MonitoringData) o;
    if (seriesKeysLocked != that.seriesKeysLocked) return false;
    if (seriesMap != null ? !seriesMap.equals(that.seriesMap) : that.seriesMap != null) return false;
    return true;
  }

  @Override
  public int hashCode() {
    int result = seriesMap != null ? seriesMap.hashCode() : 0;
    result = 31 * result + (seriesKeysLocked ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    return "MonitoringData{" +
        "seriesMap=" + seriesMap +
        ", seriesKeysLocked=" + seriesKeysLocked +
        '}';
  }
}
