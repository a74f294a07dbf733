/*
 * Reads the series chosen by the parameters' UiDataType out of a MonitoringData and hands one
 * value per sample index to a caller's delegate. build first asks the data type to pick its source
 * series from the data's series map. Only when at least one series matches does it create a
 * UiDataSampleFilter over the same parameters and data. For each index and run time that filter
 * reports, the data type turns the picked series into a single T, and the delegate's boolean
 * answer is returned to the filter.
 */
package com.nornetec.arielle.monitoring.ui;

import com.nornetec.arielle.monitoring.MonitoringData;
import com.nornetec.arielle.monitoring.Series;
import com.nornetec.arielle.monitoring.UnitType;
import com.nornetec.arielle.monitoring.VariableType;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UiDataBuilder<T> {
    private static final Logger logger = LoggerFactory.getLogger(UiDataBuilder.class);

    public final UiDataParameters<T> parameters;
    public final MonitoringData data;

    /**
     * Constructor for data builder, suitable for creating discrete or aggregated samples to an UI
     * @param parameters selection and filtering parameters
     * @param data monitoring data object to read
     */
    public UiDataBuilder(final UiDataParameters parameters, final MonitoringData data) {
        this.parameters = parameters;
        this.data = data;
    }

    public interface OutputSampleDelegate<T> {
        boolean sample(UiDataBuilder builder, int index, double runTimeSeconds, T value);
    }

    /**
     * Builds the monitoring data to timely samples and delivers them to the given output.
     */
    public void build(final OutputSampleDelegate<T> output) {
        // Selection can throw IllegalArgumentException from the data type, for example when a
        // single-series type finds two matches.
        final List<Series> selectedSeries = parameters.UiDataType.selectSuitableSourceSeries(data.getSeriesMap());
        logger.trace("Found {} out of {} series that match required UiDataType {}", selectedSeries.size(),data.getSeriesMap().size(),parameters.UiDataType);
        // With no matching series the output delegate is never called, so the caller gets zero
        // samples rather than an error.
        if (selectedSeries.size()>0) {
            final UiDataSampleFilter sampleFilter = new UiDataSampleFilter(parameters, data);
            sampleFilter.filter(new UiDataSampleFilter.UiDataSampleDelegate() {
                @Override
                public boolean sample(final int index, final double runTimeSeconds) {
                    T value = parameters.UiDataType.getSample(index , selectedSeries);
                    // UiDataBuilder.this is needed because a bare this here would be the anonymous
                    // filter delegate.
                    return output.sample(UiDataBuilder.this, index, runTimeSeconds, value);
                }
            });
        }
    }

    public VariableType getVariableType() {
        return parameters.UiDataType.getVariableType();
    }

    public UnitType getUnitType() {
        return parameters.UiDataType.getUnitType();
    }

    public UiDataType getUiDataType() {
        return parameters.UiDataType;
    }



}
