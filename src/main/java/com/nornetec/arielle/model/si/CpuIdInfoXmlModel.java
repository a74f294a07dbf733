/*
 * Gathers motherboard, memory, SPD and processor data, and derives totals and a first-processor
 * view from the processor list. The JsonIgnore getters are computed on each call rather than
 * stored, so they stay out of the JSON form.
 */
package com.nornetec.arielle.model.si;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class CpuIdInfoXmlModel {

    private final CpuIdMemoryXmlModel memory;
    private final CpuIdMotherboardXmlModel motherboard;
    private final List<CpuIdProcessorXmlModel> processors;
    private final CpuIdSpdInfoXmlModel spdInfo;

    /**
     * Supplies empty parts and an empty immutable list, so the derived getters work without null
     * checks.
     */
    public CpuIdInfoXmlModel() {
        this(new CpuIdMotherboardXmlModel(),
                new CpuIdMemoryXmlModel(),
                new CpuIdSpdInfoXmlModel(),
                ImmutableList.of());
    }

    public CpuIdInfoXmlModel(CpuIdMotherboardXmlModel motherboard,
                             CpuIdMemoryXmlModel memory,
                             CpuIdSpdInfoXmlModel spdInfo,
                             List<CpuIdProcessorXmlModel> processors) {
        this.motherboard = motherboard;
        this.memory = memory;
        this.spdInfo = spdInfo;
        this.processors = processors;
    }

    public CpuIdMotherboardXmlModel getMotherboard() {
        return motherboard;
    }

    public CpuIdMemoryXmlModel getMemory() {
        return memory;
    }

    public CpuIdSpdInfoXmlModel getSpdInfo() {
        return spdInfo;
    }

    public List<CpuIdProcessorXmlModel> getProcessors() {
        return processors;
    }

    @JsonIgnore
    public CpuIdProcessorXmlModel getFirstProcessor() {
        // An empty list yields a new default processor instead of an IndexOutOfBoundsException.
        return processors.isEmpty() ? new CpuIdProcessorXmlModel() : processors.get(0);
    }

    @JsonIgnore
    public int getLogicalCoreCount() {
        // Adds each processor's thread count, e.g. two processors with 8 threads give 16. An empty
        // list gives 0.
        int coreCount = 0;
        for (CpuIdProcessorXmlModel proc : processors) {
            coreCount += proc.getThreadCount();
        }
        return coreCount;
    }

    @JsonIgnore
    public int getPhysicalCoreCount() {
        // Adds getCoreCount the same way, so it counts physical cores rather than threads.
        int coreCount = 0;
        for (CpuIdProcessorXmlModel proc : processors) {
            coreCount += proc.getCoreCount();
        }
        return coreCount;
    }
}
