package com.nornetec.arielle.monitoring.ui;

import com.nornetec.arielle.monitoring.Series;
import com.nornetec.arielle.monitoring.SeriesKey;
import com.nornetec.arielle.monitoring.UnitType;
import com.nornetec.arielle.monitoring.VariableType;

import java.util.List;
import java.util.Map;

/**
 * A kind of value a chart shows: which monitoring series it reads and how it turns them into one
 * value per sample.
 */
public interface UiDataType<T> {

    /**
     * The series this type reads, out of all series of the monitoring data; empty when none fits.
     */
    List<Series> selectSuitableSourceSeries(Map<SeriesKey, Series> seriesMap);

    /**
     * The value at the sample index, from the series {@link #selectSuitableSourceSeries} chose.
     */
    T getSample(int index, List<Series> series);

    UnitType getUnitType();

    VariableType getVariableType();
}
