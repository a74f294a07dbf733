/*
 * Builds keys for frames-per-second series, named "<source>/<variable>:<sampling>" and carrying
 * the variable type's unit.
 */
package com.nornetec.arielle.monitoring.keys;

import com.nornetec.arielle.monitoring.DataSourceType;
import com.nornetec.arielle.monitoring.SamplingInfo;
import com.nornetec.arielle.monitoring.VariableType;
import com.google.common.collect.ImmutableList;

public class FpsSeriesKey extends AbstractSeriesKey {

    public static ImmutableList<VariableType> VARIABLE_TYPES = ImmutableList.of(
            VariableType.FRAMES_PER_SECOND
    );

    /**
     * With FRAMES_PER_SECOND this gives unit FRAMES_PER_SECOND. The shown parser matches that type
     * against GpuSeriesKey's list first, so it never builds this class itself.
     */
    public FpsSeriesKey(SamplingInfo samplingInfo, DataSourceType dsType, VariableType varType) {
        super(dsType + "/" + varType + ":" + samplingInfo.toString(),
                varType,
                dsType,
                samplingInfo,
                varType.getSingleUnitType()
        );
    }
}
