/*
 * Merges every series of one source variable type into one Double per index by taking the largest
 * non-NaN value, and reports the result under its own variable type and unit. Selection gathers
 * all series whose variable type is sourceVariableType and requires that they share one
 * SamplingInfo. With a shared SamplingInfo, a given index can be read across all of them.
 * getSample then scans that list at one index.
 */
package com.nornetec.arielle.monitoring.ui;

import com.nornetec.arielle.monitoring.SamplingInfo;
import com.nornetec.arielle.monitoring.SamplingInfoTypeEnum;
import com.nornetec.arielle.monitoring.Series;
import com.nornetec.arielle.monitoring.SeriesKey;
import com.nornetec.arielle.monitoring.UnitType;
import com.nornetec.arielle.monitoring.VariableType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UiDataTypeAggregateMax implements UiDataType<Double> {

    /**
     * Unit and variableType describe the merged output, while sourceVariableType selects the
     * per-source series that are read.
     */
    private final UnitType unitType;
    private final VariableType sourceVariableType;
    private final VariableType variableType;

    public UiDataTypeAggregateMax(final UnitType unitType, final VariableType varType, final VariableType sourceVariableType) {
        this.unitType = unitType;
        this.sourceVariableType = sourceVariableType;
        this.variableType = varType;
    }

    @Override
    public List<Series> selectSuitableSourceSeries(Map<SeriesKey, Series> seriesMap) {
        final Collection<Series> seriesList = seriesMap.values();
        List<Series> suitableSeries = new ArrayList<Series>();
        for (Series s : seriesList) {
            // Compares variable types by reference and ignores unit and data variant, so every
            // series of the source type is taken.
            if ((s.getVariableType() == sourceVariableType) ) {
                suitableSeries.add(s);
            }
        }
        // An empty selection skips the check and comes back empty; mixed sampling infos throw
        // IllegalArgumentException.
        EnsureSingleSamplingInfo(suitableSeries);
        return suitableSeries;
    }



    @Override
    public Double getSample(int index, List<Series> series) {
        // Starting from NaN lets the first real value replace it. For example, values NaN, 3.0 and
        // 5.0 give 5.0, and a list where every value is NaN, or an empty list, gives NaN.
        double max = Double.NaN;
        for (Series s : series) {
            final double value = s.getDoubleValue(index);
            if (!Double.isNaN(value)) {
                if (Double.isNaN(max) || max < value) {
                    max = value;
                }
            }
        }
        return max;
    }

    private static void EnsureSingleSamplingInfo(List<Series> suitableSeries) {
        if (suitableSeries.size()!=0) {
            // Counting distinct infos relies on SamplingInfo's equals and hashCode, so equal infos
            // from different series count once.
            final Set<SamplingInfo> samplingInfos = new HashSet<>();
            for (Series s : suitableSeries) {
                samplingInfos.add(s.getSamplingInfo());
            }
            if (samplingInfos.size() > 1) {
                throw new IllegalArgumentException("Can't handle multiple different sampling infos " + samplingInfos.size());
            }

            if (samplingInfos.size() == 0) {
                throw new IllegalArgumentException("No samplingInfos found");
            }
        }
    }

    /**
     * The name comes from the output variable type, not the source one.
     */
    public String getName() {
        return variableType.getName();
    }

    @Override
    public UnitType getUnitType() {
        return unitType;
    }

    @Override
    public VariableType getVariableType() {
        return variableType;
    }

    /**
     * Builds a new UNKNOWN SamplingInfo on each call instead of returning the sources' shared one.
     */
    public SamplingInfo getSamplingInfo() {
        return new SamplingInfo(SamplingInfoTypeEnum.UNKNOWN);
    }

}
