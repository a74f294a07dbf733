/*
 * Builds keys for per-core processor series, identified by a processor index and a core index and
 * named "<source>/<variable>/<processor>/<core>:<sampling>".
 */
package com.nornetec.arielle.monitoring.keys;

import com.nornetec.arielle.monitoring.DataSourceType;
import com.nornetec.arielle.monitoring.SamplingInfo;
import com.nornetec.arielle.monitoring.UnitType;
import com.nornetec.arielle.monitoring.VariableType;
import com.google.common.collect.ImmutableList;

public class CpuCoreSeriesKey extends AbstractSeriesKey {

    public static final ImmutableList<VariableType> VARIABLE_TYPES = ImmutableList.of(
        VariableType.PROCESSOR_CORE_CLOCK_FREQUENCY,
        VariableType.PROCESSOR_CORE_TEMPERATURE
    );

    public CpuCoreSeriesKey(SamplingInfo samplingInfo, DataSourceType dsType, VariableType varType, int processorIndex, int coreIndex) {
        // The unit is chosen here rather than taken from the variable type: clock frequency gets
        // MHZ and any other type gets UNKNOWN, so core temperature keys carry UNKNOWN rather than
        // the CELSIUS declared on the variable type.
        super(dsType + "/" + varType + "/" + processorIndex + "/" + coreIndex + ":" + samplingInfo,
                varType,
                dsType,
                samplingInfo,
                varType == VariableType.PROCESSOR_CORE_CLOCK_FREQUENCY ? UnitType.MHZ : UnitType.UNKNOWN);
    }

    /**
     * Delegates to the base class. The indices are not stored as fields and appear only in the
     * name, so two cores differ through the name comparison.
     */
    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
