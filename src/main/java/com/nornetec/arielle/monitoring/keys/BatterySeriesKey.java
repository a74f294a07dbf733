/*
 * Builds keys for battery level and temperature series, named "<source>/<variable>:<sampling>" and
 * carrying the variable type's own unit.
 */
package com.nornetec.arielle.monitoring.keys;

import com.nornetec.arielle.monitoring.DataSourceType;
import com.nornetec.arielle.monitoring.SamplingInfo;
import com.nornetec.arielle.monitoring.VariableType;
import com.google.common.collect.ImmutableList;

public class BatterySeriesKey extends AbstractSeriesKey {

    /**
     * SeriesKeyUtil checks this list after the GPU and CPU lists to choose this class; for
     * example, a name with "BatLevel" or "BatTemp" lands here.
     */
    public static final ImmutableList<VariableType> VARIABLE_TYPES = ImmutableList.of(
            VariableType.BATTERY_LEVEL,
            VariableType.BATTERY_TEMPERATURE
    );

    public BatterySeriesKey(SamplingInfo samplingInfo, DataSourceType dsType, VariableType varType) {
        super(dsType + "/" + varType + ":" + samplingInfo.toString(),
                varType,
                dsType,
                samplingInfo,
                varType.getSingleUnitType()
        );
    }
}
