/*
 * Holds the fixed list of UiDataTypes offered for one Product and looks them up by variable type.
 * The constructor chooses a builder for the product and assigns the list. DM_ANDROID reuses the
 * Android list, and any other product throws a RuntimeException. Each list holds a few
 * product-specific types followed by one GPU variable type per entry in
 * GpuSeriesKey.VARIABLE_TYPES, in that order.
 */
package com.nornetec.arielle.monitoring.ui;

import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.monitoring.DataVariant;
import com.nornetec.arielle.monitoring.UnitType;
import com.nornetec.arielle.monitoring.VariableType;
import com.nornetec.arielle.monitoring.keys.GpuSeriesKey;
import com.google.common.collect.ImmutableList;

public class UiDataTypes {

    /**
     * Assigned only by the build methods during construction and never replaced afterwards.
     */
    private ImmutableList<UiDataType> UI_DATA_TYPES;

    public UiDataTypes(final Product product) {
        // Switching on a null product throws NullPointerException before any case runs.
        switch (product) {
            case PCMARK_8:
                buildForPcMarkDesktop();
                break;
            case PCM_ANDROID:
                buildForPcMarkAndroid();
                break;
            case DM_ANDROID:
                buildForDmAndroid();
                break;
            default:
                throw new RuntimeException("not prepared for " + product.name());
        }
    }

    private void buildForDmAndroid() {
        // there is no difference
        buildForPcMarkAndroid();
    }

    private void buildForPcMarkAndroid() {
        ImmutableList.Builder<UiDataType> uiDataTypesMutable = ImmutableList.builder();
        // The Android types read the AVERAGE variant of each series.
        uiDataTypesMutable.add(
                new UiDataTypeSimple(UnitType.PERCENTAGE, VariableType.BATTERY_LEVEL, DataVariant.AVERAGE),
                new UiDataTypeSimple(UnitType.CELSIUS, VariableType.BATTERY_TEMPERATURE, DataVariant.AVERAGE),
                new UiDataTypeSimple(UnitType.PERCENTAGE, VariableType.CPU_LOAD, DataVariant.AVERAGE)
        );
        for (VariableType gpuVarType : GpuSeriesKey.VARIABLE_TYPES) {
            uiDataTypesMutable.add(
                    new UiDataTypeGpuVariable(gpuVarType));
        }
        UI_DATA_TYPES = uiDataTypesMutable.build();
    }

    private void buildForPcMarkDesktop() {
        ImmutableList.Builder<UiDataType> uiDataTypesMutable = ImmutableList.builder();
        // The desktop CPU frequency and temperature are maxima over per-core source series. Frames
        // per second and CPU power read the RAW default variant.
        uiDataTypesMutable.add(
                new UiDataTypeAggregateMax(UnitType.MHZ, VariableType.CPU_FREQUENCY, VariableType.PROCESSOR_CORE_CLOCK_FREQUENCY),
                new UiDataTypeAggregateMax(UnitType.CELSIUS, VariableType.CPU_TEMPERATURE, VariableType.PROCESSOR_CORE_TEMPERATURE),
                new UiDataTypeSimple(UnitType.FRAMES_PER_SECOND, VariableType.FRAMES_PER_SECOND),
                new UiDataTypeSimple(UnitType.WATTS, VariableType.CPU_POWER_CONSUMPTION)
        );
        for (VariableType gpuVarType : GpuSeriesKey.VARIABLE_TYPES) {
            uiDataTypesMutable.add(
                    new UiDataTypeGpuVariable(gpuVarType));
        }
        UI_DATA_TYPES = uiDataTypesMutable.build();
    }

    /**
     * Scans in list order and returns the first match, so product-specific types win over GPU
     * types of the same variable. For example, on desktop, getBy(CPU_TEMPERATURE) returns the
     * max-over-cores type built on PROCESSOR_CORE_TEMPERATURE. A variable type with no entry
     * throws IllegalArgumentException.
     */
    public UiDataType getBy(VariableType varType) {
        for (UiDataType uiDataType : UI_DATA_TYPES) {
            if (uiDataType.getVariableType() == varType) {
                return uiDataType;
            }
        }
        throw new IllegalArgumentException("No monitoring UiDataType for VariableType " + varType);
    }
}
