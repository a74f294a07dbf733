/*
 * Supplies a single key for benchmark run time series, with source BENCHMARK, variable
 * RUN_TIME_SECONDS, event-type sampling and unit SECONDS. Besides the full name, it keeps the name
 * without the sampling suffix, which SeriesKeyUtil compares with a parsed name to recognize this
 * key.
 */
package com.nornetec.arielle.monitoring.keys;

import com.nornetec.arielle.monitoring.DataSourceType;
import com.nornetec.arielle.monitoring.SamplingInfo;
import com.nornetec.arielle.monitoring.SamplingInfoTypeEnum;
import com.nornetec.arielle.monitoring.UnitType;
import com.nornetec.arielle.monitoring.VariableType;

public class RunTimeSeriesKey extends AbstractSeriesKey {

    /**
     * Created once during class initialization; both constructors are private, so parsing hands
     * back this same object every time.
     */
    public static final RunTimeSeriesKey INSTANCE = new RunTimeSeriesKey();
    private final String nameWithoutSamplingInfo;

    private RunTimeSeriesKey() {
        this(DataSourceType.BENCHMARK,
                VariableType.RUN_TIME_SECONDS,
                new SamplingInfo(SamplingInfoTypeEnum.EVENT),
                UnitType.SECONDS
        );
    }

    private RunTimeSeriesKey(DataSourceType dsType, VariableType varType, SamplingInfo samplingInfo, UnitType unitType) {
        super(dsType + "/" + varType + ":" + samplingInfo,
                varType,
                dsType,
                samplingInfo,
                unitType
        );
        // Equals the base name minus ':' and the sampling info, which is the text SeriesKeyUtil
        // compares after splitting off the sampling part.
        this.nameWithoutSamplingInfo = dsType + "/" + varType;
    }

    public String getNameWithoutSamplingInfo() {
        return nameWithoutSamplingInfo;
    }
}
