/*
 * Builds keys for graphics adapter series, identified by a free-form GPU id string, named
 * "<source>/<variable>/<id>:<sampling>" and carrying the variable type's own unit.
 */
package com.nornetec.arielle.monitoring.keys;

import com.nornetec.arielle.monitoring.DataSourceType;
import com.nornetec.arielle.monitoring.SamplingInfo;
import com.nornetec.arielle.monitoring.VariableType;
import com.google.common.collect.ImmutableList;

public class GpuSeriesKey extends AbstractSeriesKey {

    /**
     * SeriesKeyUtil checks this list before every CPU and battery list. Because it includes
     * FRAMES_PER_SECOND, FPS names parse as GpuSeriesKey, with the pieces after the variable taken
     * as the id.
     */
    public static final ImmutableList<VariableType> VARIABLE_TYPES = ImmutableList.of(
            VariableType.GPU_CORE_CLOCK,
            VariableType.GPU_MEMORY_CLOCK,
            VariableType.GPU_TEMPERATURE,
            VariableType.VGA_POWER_CONSUMPTION,
            VariableType.VGA_VDDC,
            VariableType.VGA_FAN_SPEED_RPM,
            VariableType.VGA_FAN_SPEED_PERCENT,
            VariableType.GPU_LOAD,
            VariableType.FRAMES_PER_SECOND,
            VariableType.GPU_SHADER_FREQUENCY
    );

    public GpuSeriesKey(SamplingInfo samplingInfo, DataSourceType dsType, VariableType varType, String gpuIdentificationString) {
        // The id may contain '/', since the parser rejoins the remaining pieces. It is kept only
        // in the name, so different adapters stay unequal through the name.
        super(dsType + "/" + varType + "/" + gpuIdentificationString + ":" + samplingInfo,
                varType,
                dsType,
                samplingInfo,
                varType.getSingleUnitType()
        );
    }
}
