/*
 * Identifies a monitoring series by source, sampling, unit, name, variable type and variant.
 */
package com.nornetec.arielle.monitoring;

public interface SeriesKey {
  DataSourceType getDataSourceType();
  SamplingInfo getSamplingInfo();
  UnitType getSeriesUnit();
  String getName();
  VariableType getVariableType();
  DataVariant getDataVariant();
}
