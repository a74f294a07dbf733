/*
 * Builds keys for whole-processor series with no index, such as power consumption and frequency,
 * named "<source>/<variable>:<sampling>" and carrying the variable type's own unit.
 */
package com.nornetec.arielle.monitoring.keys;

import com.nornetec.arielle.monitoring.DataSourceType;
import com.nornetec.arielle.monitoring.SamplingInfo;
import com.nornetec.arielle.monitoring.VariableType;
import com.google.common.collect.ImmutableList;

public class CpuSeriesKey extends AbstractSeriesKey {

    /**
     * SeriesKeyUtil checks this list only after the core and GPU checks, so a name built from one
     * of these types parses back as a CpuSeriesKey.
     */
    public static final ImmutableList<VariableType> VARIABLE_TYPES = ImmutableList.of(
        VariableType.CPU_POWER_CONSUMPTION,
        VariableType.CPU_FREQUENCY
    );

    public CpuSeriesKey(SamplingInfo samplingInfo, DataSourceType dsType, VariableType varType) {
        super(dsType + "/" + varType + ":" + samplingInfo.toString(),
                varType,
                dsType,
                samplingInfo,
                varType.getSingleUnitType()
        );
    }
}
