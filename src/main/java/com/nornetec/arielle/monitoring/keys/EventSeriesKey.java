/*
 * Supplies a single key for benchmark event series, with source BENCHMARK, variable EVENTS,
 * event-type sampling and no unit. Besides the full name, it keeps the name without the sampling
 * suffix, which SeriesKeyUtil compares with a parsed name to recognize this key.
 */
package com.nornetec.arielle.monitoring.keys;

import com.nornetec.arielle.monitoring.DataSourceType;
import com.nornetec.arielle.monitoring.SamplingInfo;
import com.nornetec.arielle.monitoring.SamplingInfoTypeEnum;
import com.nornetec.arielle.monitoring.UnitType;
import com.nornetec.arielle.monitoring.VariableType;

public class EventSeriesKey extends AbstractSeriesKey {

    /**
     * Created once during class initialization; both constructors are private, so this is the only
     * instance, and parsing returns this same object.
     */
    public static final EventSeriesKey INSTANCE = new EventSeriesKey();
    private final String nameWithoutSamplingInfo;

    private EventSeriesKey() {
        this(DataSourceType.BENCHMARK,
                VariableType.EVENTS,
                new SamplingInfo(SamplingInfoTypeEnum.EVENT),
                UnitType.UNKNOWN
        );
    }

    private EventSeriesKey(DataSourceType dsType, VariableType varType, SamplingInfo samplingInfo, UnitType unitType) {
        super(dsType + "/" + varType + ":" + samplingInfo,
                varType,
                dsType,
                samplingInfo,
                unitType
        );
        // Equals the base name minus ':' and the sampling info, which is exactly the text
        // SeriesKeyUtil has once the sampling part is split off.
        this.nameWithoutSamplingInfo = dsType + "/" + varType;
    }

    public String getNameWithoutSamplingInfo() {
        return nameWithoutSamplingInfo;
    }
}
