/*
 * Enumerates the measured quantities. Each constant has a display label, a serialized name used
 * inside series key strings, and a single unit, which defaults to UNKNOWN. toString returns the
 * serialized name, which key constructors concatenate into key strings, and findByName maps that
 * name back, so names round-trip during parsing.
 */
package com.nornetec.arielle.monitoring;

public enum VariableType {
    UNKNOWN               ("Unknown",               ""),
    PROCESSOR_CORE_CLOCK_FREQUENCY("Core Clock",         "ProcessorCoreClockFrequency", UnitType.MHZ),
    PROCESSOR_CORE_TEMPERATURE("Core Temperature",      "ProcessorCoreTemperature", UnitType.CELSIUS),
    CPU_POWER_CONSUMPTION ("CPU Power Consumption", "AllProcessorsPowerConsumption", UnitType.WATTS),
    CPU_FREQUENCY         ("CPU Frequency",         "CpuFrequency", UnitType.MHZ),
    CPU_TEMPERATURE       ("CPU Temperature",       "CpuTemperature", UnitType.CELSIUS),
    GPU_CORE_CLOCK        ("GPU Clock",             "GpuCoreClock", UnitType.MHZ),
    GPU_MEMORY_CLOCK      ("GPU Ram Clock",         "GpuMemoryClock", UnitType.MHZ),
    GPU_TEMPERATURE       ("GPU temp",              "GpuTemperature", UnitType.CELSIUS),
    GPU_LOAD              ("GPU Usage",             "GpuLoad", UnitType.PERCENTAGE),
    VGA_POWER_CONSUMPTION ("VGA Power Consumption", "VgaPowerConsumption", UnitType.WATTS),
    VGA_VDDC              ("VGA VDDC",              "VgaVDDC", UnitType.VOLTS),
    VGA_FAN_SPEED_RPM     ("VGA Fan Speed RPM",     "VgaFanSpeedRPM", UnitType.REVOLUTIONS_PER_MINUTE),
    VGA_FAN_SPEED_PERCENT ("VGA Fan Speed %",       "VgaFanSpeedPercent", UnitType.PERCENTAGE),
    GPU_SHADER_FREQUENCY  ("GPU Shader Clock",      "GpuShaderFrequency", UnitType.MHZ),
    EVENTS                ("Events",                "Events"),
    RUN_TIME_SECONDS      ("Time",                  "RunTimeSeconds"),
    FRAMES_PER_SECOND     ("FPS",                   "FramesPerSecond", UnitType.FRAMES_PER_SECOND),
    BATTERY_LEVEL         ("Battery Level",         "BatLevel", UnitType.PERCENTAGE),
    CPU_LOAD              ("Cpu Load",              "CpuLoad", UnitType.PERCENTAGE),
    BATTERY_TEMPERATURE   ("Battery Temperature",   "BatTemp", UnitType.CELSIUS),
    ;

    private final String uiName;
    private final String name;
    private final UnitType singleUnitType;

    /**
     * Constants built without a unit, such as EVENTS and RUN_TIME_SECONDS, get UnitType.UNKNOWN.
     */
    VariableType(String uiName, String name) {
        this(uiName, name, UnitType.UNKNOWN);
    }

    VariableType(String uiName, String name, UnitType singleUnitType) {
        this.uiName = uiName;
        this.name = name;
        this.singleUnitType = singleUnitType;
    }

    public String getName() {
        return name;
    }

    public String getUiName() {
        return uiName;
    }

    public UnitType getSingleUnitType() {
        return singleUnitType;
    }

    /**
     * Scans every constant and compares serialized names exactly and case-sensitively, so
     * "CpuLoad" gives CPU_LOAD while "cpuload" gives UNKNOWN. Because the comparison calls equals
     * on the constant's name, a null argument also yields UNKNOWN instead of throwing.
     */
    public static VariableType findByName(String name) {
        for (VariableType type : values()) {
            if (type.name.equals(name)) return type;
        }
        return UNKNOWN;
    }

    /**
     * Returns the serialized name, which is what string concatenation in the key constructors
     * writes; for example, CPU_LOAD contributes "CpuLoad".
     */
    @Override
    public String toString() {
        return name;
    }
}
