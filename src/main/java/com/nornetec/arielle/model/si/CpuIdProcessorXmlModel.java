/*
 * Carries one processor's identification, counts, clock, feature flags and per-core entries from
 * the system-info XML as an immutable object built in a single constructor call. Most values stay
 * text, including the virtualization and hyper-threading flags, which are strings rather than
 * booleans. Only the core count, thread count and stock clock are ints. Nothing checks the values
 * against each other or against the core list.
 */
package com.nornetec.arielle.model.si;

import com.google.common.collect.ImmutableList;

/**
 * A processor of the CPU-ID system-info XML. The instruction sets may be null; the no-arg
 * constructor gives empty strings, zero counts and no cores.
 */
public class CpuIdProcessorXmlModel {

    /**
     * Stored independently of the cores list, so nothing keeps it equal to getCores().size().
     */
    private final int coreCount;
    /**
     * Independent of coreCount: for 4 cores and 8 threads the two ints are simply stored, with no
     * check that threads are at least cores.
     */
    private final int threadCount;
    private final String processorName;
    private final String processorFamily;
    private final String processorExtendedFamily;
    private final String processorModel;
    private final String processorExtendedModel;
    private final String processorSteppingId;
    private final String processorCodeName;
    private final String processorPackage;
    private final String processorSpecification;
    private final String maxCacheLevel;
    private final String voltageId;
    /**
     * The unit is not recorded in this class.
     */
    private final int stockClockFrequency;
    private final String manufacturingProcess;
    /**
     * Both flags are XML text, so callers compare strings instead of testing a boolean.
     */
    private final String virtualTechnologyEnabled;
    private final String hyperThreadingEnabled;
    private final String processorInstructionSets;
    /**
     * Being an ImmutableList, the list itself cannot change after construction, which lets
     * getCores return it directly.
     */
    private final ImmutableList<CoreXmlModel> cores;

    public CpuIdProcessorXmlModel() {
        // The call follows the parameter order: two zero counts, eleven empty strings, a zero
        // stock clock, four empty strings and an empty core list, nineteen arguments in all.
        this(0, 0, "", "", "", "", "", "", "", "", "", "", "", 0, "", "", "", "", ImmutableList.<CoreXmlModel>of());
    }

    /**
     * Nineteen positional parameters, fifteen of them strings, so two text arguments swapped by
     * mistake still compile. Inserting a parameter means updating the no-argument call and every
     * caller in the same position.
     */
    public CpuIdProcessorXmlModel(int coreCount,
            int threadCount,
            String processorName,
            String processorFamily,
            String processorExtendedFamily,
            String processorModel,
            String processorExtendedModel,
            String processorSteppingId,
            String processorCodeName,
            String processorPackage,
            String processorSpecification,
            String maxCacheLevel,
            String voltageId,
            int stockClockFrequency,
            String manufacturingProcess,
            String virtualTechnologyEnabled,
            String hyperThreadingEnabled,
            String processorInstructionSets,
            ImmutableList<CoreXmlModel> cores) {
        this.coreCount = coreCount;
        this.threadCount = threadCount;
        this.processorName = processorName;
        this.processorFamily = processorFamily;
        this.processorExtendedFamily = processorExtendedFamily;
        this.processorModel = processorModel;
        this.processorExtendedModel = processorExtendedModel;
        this.processorSteppingId = processorSteppingId;
        this.processorCodeName = processorCodeName;
        this.processorPackage = processorPackage;
        this.processorSpecification = processorSpecification;
        this.maxCacheLevel = maxCacheLevel;
        this.voltageId = voltageId;
        this.stockClockFrequency = stockClockFrequency;
        this.manufacturingProcess = manufacturingProcess;
        this.virtualTechnologyEnabled = virtualTechnologyEnabled;
        this.hyperThreadingEnabled = hyperThreadingEnabled;
        this.processorInstructionSets = processorInstructionSets;
        // Stored as given, without copying and without a null check.
        this.cores = cores;
    }

    public int getCoreCount() {
        return coreCount;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public String getProcessorName() {
        return processorName;
    }

    public String getProcessorFamily() {
        return processorFamily;
    }

    public String getProcessorExtendedFamily() {
        return processorExtendedFamily;
    }

    public String getProcessorModel() {
        return processorModel;
    }

    public String getProcessorExtendedModel() {
        return processorExtendedModel;
    }

    public String getProcessorSteppingId() {
        return processorSteppingId;
    }

    public String getProcessorCodeName() {
        return processorCodeName;
    }

    public String getProcessorPackage() {
        return processorPackage;
    }

    public String getProcessorSpecification() {
        return processorSpecification;
    }

    public String getMaxCacheLevel() {
        return maxCacheLevel;
    }

    public String getVoltageId() {
        return voltageId;
    }

    public int getStockClockFrequency() {
        return stockClockFrequency;
    }

    public String getManufacturingProcess() {
        return manufacturingProcess;
    }

    public String getVirtualTechnologyEnabled() {
        return virtualTechnologyEnabled;
    }

    public String getHyperThreadingEnabled() {
        return hyperThreadingEnabled;
    }

    public String getProcessorInstructionSets() {
        return processorInstructionSets;
    }

    public ImmutableList<CoreXmlModel> getCores() {
        return cores;
    }
}
