/*
 * Works like the numeric single-series type but yields String values, so a UiDataBuilder over it
 * is built with T as String. A series is picked by exact variable type, unit and data variant,
 * with RAW as the default variant. It is rejected when more than one series matches.
 */
package com.nornetec.arielle.monitoring.ui;

import com.nornetec.arielle.monitoring.DataVariant;
import com.nornetec.arielle.monitoring.Series;
import com.nornetec.arielle.monitoring.SeriesKey;
import com.nornetec.arielle.monitoring.UnitType;
import com.nornetec.arielle.monitoring.VariableType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class UiDataTypeText implements UiDataType<String> {

    UnitType seriesUnit;
    VariableType variableType;
    private final DataVariant variant;

    public UiDataTypeText(UnitType seriesUnit, VariableType varType) {
        this(seriesUnit, varType, DataVariant.RAW);
    }

    public UiDataTypeText(UnitType seriesUnit, VariableType varType, final DataVariant variant) {
        this.seriesUnit = seriesUnit;
        this.variableType = varType;
        this.variant = variant;
    }

    @Override
    public List<Series> selectSuitableSourceSeries(Map<SeriesKey, Series> seriesMap) {
        final Collection<Series> seriesList = seriesMap.values();
        List<Series> suitableSeries = new ArrayList<Series>();
        for (Series s : seriesList) {
            // All three keys are compared by reference, so a series differing only in data variant
            // is ignored.
            if ((s.getVariableType() == variableType) && (s.getSeriesUnit() == seriesUnit) && (s.getDataVariant() == variant)){
                suitableSeries.add(s);
            }
        }

        // More than one match throws IllegalArgumentException naming the unit and variable type.
        if (suitableSeries.size()>1) {
            throw new IllegalArgumentException("More than one series matching " + seriesUnit + " and " + variableType);
        }

        return suitableSeries;
    }

    @Override
    public String getSample(int index, List<Series> series) {
        // An empty list also fails here, so callers must only sample after a non-empty selection.
        if (series.size() != 1) {
            throw new IllegalArgumentException("Can only handle single series");
        }
        // Uses getValue rather than getDoubleValue, so the stored text comes back unchanged.
        return series.get(0).getValue(index);
    }

    @Override
    public UnitType getUnitType() {
        return seriesUnit;
    }

    @Override
    public VariableType getVariableType() {
        return variableType;
    }

    @Override
    public String toString() {
        return "UiDataTypeText{" +
                "variant=" + variant +
                ", seriesUnit=" + seriesUnit +
                ", variableType=" + variableType +
                '}';
    }
}
