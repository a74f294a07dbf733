/*
 * Stores the string samples of one series in a growable list that owner code fills by index, with
 * null for slots not yet written. The key's metadata is exposed through delegating getters.
 */
package com.nornetec.arielle.monitoring;

import com.nornetec.arielle.util.StringUtils;

import java.util.ArrayList;

public class Series {

  /**
   * getSamples returns this list itself, so MonitoringData edits it directly.
   */
  public final ArrayList<String> samples = new ArrayList<String>(100);
  public final SeriesKey key;

  public Series(SeriesKey key) {
    this.key = key;
  }

  public String getValue(int sampleIndex) {
    // Indices outside the list, negative ones included, give null instead of throwing.
    return sampleIndex >= 0 && samples.size() > sampleIndex ? samples.get(sampleIndex) : null;
  }

  public ArrayList<String> getSamples() {
    return samples;
  }

  public SeriesKey getKey() {
    return key;
  }

  public double getDoubleValue(int sampleIndex) {
    String stringSample = getValue(sampleIndex);
    // Null or empty samples, as judged by StringUtils.isEmptyOrNull, become NaN so missing points
    // can flow into numeric code. Other non-numeric text throws NumberFormatException.
    return !StringUtils.isEmptyOrNull(stringSample) ? Double.parseDouble(stringSample) : Double.NaN;
  }

  public SamplingInfo getSamplingInfo() {
    return key.getSamplingInfo();
  }

  public UnitType getSeriesUnit() {
    return key.getSeriesUnit();
  }

  public String getName() {
    return key.getName();
  }

  public VariableType getVariableType() {
    return key.getVariableType();
  }

  public DataVariant getDataVariant() {
    return key.getDataVariant();
  }

  public int size() {
    return samples.size();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    Series series = (Series) o;
    if (!key.equals(series.key)) return false;
    if (!samples.equals(series.samples)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    int result = key.hashCode();
    result = 31 * result + samples.hashCode();
    return result;
  }

  @Override
  public String toString() {
    return "Series{" +
        "key=" + key +
        ", samples=" + samples +
        '}';
  }
}
