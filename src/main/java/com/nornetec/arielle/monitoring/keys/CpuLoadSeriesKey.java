/*
 * Builds keys for per-processor CPU load series, named
 * "<source>/<variable>/<processor>:<sampling>" and using the variable type's unit, PERCENTAGE.
 */
package com.nornetec.arielle.monitoring.keys;

import com.nornetec.arielle.monitoring.DataSourceType;
import com.nornetec.arielle.monitoring.SamplingInfo;
import com.nornetec.arielle.monitoring.VariableType;
import com.google.common.collect.ImmutableList;

public class CpuLoadSeriesKey extends AbstractSeriesKey {

    public static final ImmutableList<VariableType> VARIABLE_TYPES = ImmutableList.of(
            VariableType.CPU_LOAD
    );

    public CpuLoadSeriesKey(SamplingInfo samplingInfo, DataSourceType dsType, VariableType varType, int processorIndex) {
        // The processor index lives only in the name; for example, processor 1 gives
        // "<source>/CpuLoad/1:<sampling>", which is what keeps keys for different processors
        // unequal.
        super(dsType + "/" + varType + "/" + processorIndex + ":" + samplingInfo.toString(),
                varType,
                dsType,
                samplingInfo,
                varType.getSingleUnitType()
        );
    }

    /**
     * Delegates to the base class, so equality still requires the exact CpuLoadSeriesKey class and
     * equal names.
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
