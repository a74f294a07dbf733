/*
 * Holds one graphics card's values as fourteen final strings, set once through the constructor and
 * read back through one getter each. Nothing is parsed, checked or converted, so sizes, clocks and
 * the driver date stay text, and a null passed in comes back as null from its getter.
 * EMPTY_INSTANCE stands for a card with no data.
 */
package com.nornetec.arielle.model.si;

/**
 * A graphics card of the GPU-Z system-info XML. All fields are strings.
 */
public class GpuXmlModel {

    /**
     * Every field is the empty string rather than null, so code handed this instance can call
     * string methods on any getter result without a null check; with all fields final, one shared
     * instance cannot be changed by its users.
     */
    public static final GpuXmlModel EMPTY_INSTANCE =
            new GpuXmlModel("", "", "", "", "", "", "", "", "", "", "", "", "", "");

    private final String cardName;
    private final String gpuName;
    private final String vendorName;
    private final String memSize;
    private final String processSize;
    /**
     * Each clock comes as a pair, this value and the matching Default field; the class stores both
     * side by side and never compares or combines them.
     */
    private final String clockGpu;
    private final String clockGpuDefault;
    private final String clockMem;
    private final String clockMemDefault;
    private final String clockShader;
    private final String clockShaderDefault;
    private final String driverVer;
    private final String driverDate;
    private final String multiGpuStatus;

    /**
     * Arguments are taken by position in the same order as the fields, and since all fourteen are
     * String, passing two of them swapped still compiles and stores each under the other's name.
     */
    public GpuXmlModel(String cardName,
            String gpuName,
            String vendorName,
            String memSize,
            String processSize,
            String clockGpu,
            String clockGpuDefault,
            String clockMem,
            String clockMemDefault,
            String clockShader,
            String clockShaderDefault,
            String driverVer,
            String driverDate,
            String multiGpuStatus) {
        this.cardName = cardName;
        this.gpuName = gpuName;
        this.vendorName = vendorName;
        this.memSize = memSize;
        this.processSize = processSize;
        this.clockGpu = clockGpu;
        this.clockGpuDefault = clockGpuDefault;
        this.clockMem = clockMem;
        this.clockMemDefault = clockMemDefault;
        this.clockShader = clockShader;
        this.clockShaderDefault = clockShaderDefault;
        this.driverVer = driverVer;
        this.driverDate = driverDate;
        this.multiGpuStatus = multiGpuStatus;
    }

    public String getCardName() {
        return cardName;
    }

    public String getGpuName() {
        return gpuName;
    }

    public String getVendorName() {
        return vendorName;
    }

    public String getMemSize() {
        return memSize;
    }

    public String getProcessSize() {
        return processSize;
    }

    public String getClockGpu() {
        return clockGpu;
    }

    public String getClockGpuDefault() {
        return clockGpuDefault;
    }

    public String getClockMem() {
        return clockMem;
    }

    public String getClockMemDefault() {
        return clockMemDefault;
    }

    public String getClockShader() {
        return clockShader;
    }

    public String getClockShaderDefault() {
        return clockShaderDefault;
    }

    public String getDriverVer() {
        return driverVer;
    }

    public String getDriverDate() {
        return driverDate;
    }

    public String getMultiGpuStatus() {
        return multiGpuStatus;
    }
}
