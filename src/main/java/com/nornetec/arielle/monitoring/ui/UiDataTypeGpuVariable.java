/*
 * Exposes one GPU-related variable type as a Double per index, read directly from the single
 * series of that type. Selection matches on variable type alone, ignoring unit and data variant,
 * and rejects more than one match. The unit is whatever the variable type reports as its single
 * unit.
 */
package com.nornetec.arielle.monitoring.ui;

import com.nornetec.arielle.monitoring.Series;
import com.nornetec.arielle.monitoring.SeriesKey;
import com.nornetec.arielle.monitoring.UnitType;
import com.nornetec.arielle.monitoring.VariableType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class UiDataTypeGpuVariable implements UiDataType<Double> {

    VariableType variableType;

    public UiDataTypeGpuVariable(VariableType variableType) {
        this.variableType = variableType;
    }

    @Override
    public List<Series> selectSuitableSourceSeries(Map<SeriesKey, Series> seriesMap) {
        final Collection<Series> seriesList = seriesMap.values();
        List<Series> suitableSeries = new ArrayList<Series>();
        for (Series s : seriesList) {
            if ((s.getVariableType() == variableType)) {
                suitableSeries.add(s);
            }
        }

        // Zero matches returns an empty list, which makes UiDataBuilder skip sampling before
        // getSample is reached.
        if (suitableSeries.size()>1) {
            throw new IllegalArgumentException("More than one series matching " + variableType);
        }

        return suitableSeries;
    }

    @Override
    public Double getSample(int index, List<Series> series) {
        // Checked again here for callers that pass a list not produced by
        // selectSuitableSourceSeries.
        if (series.size() != 1) {
            throw new IllegalArgumentException("Can only handle single series");
        }
        return series.get(0).getDoubleValue(index);
    }

    @Override
    public UnitType getUnitType() {
        return variableType.getSingleUnitType();
    }

    @Override
    public VariableType getVariableType() {
        return variableType;
    }

    @Override
    public String toString() {
        return "UiDataTypeGpuVariable{" +
                "variableType=" + variableType +
                '}';
    }
}
