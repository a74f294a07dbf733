/*
 * Wraps the memory-module (SPD) entries of the system-info XML in an immutable list. The
 * no-argument form holds an empty list, so iterating getSpdModules on it needs no null check.
 */
package com.nornetec.arielle.model.si;

import com.google.common.collect.ImmutableList;

/**
 * The memory modules (SPD) of the CPU-ID system-info XML.
 */
public class CpuIdSpdInfoXmlModel {

    private final ImmutableList<CpuIdSpdModuleXmlModel> spdModules;

    public CpuIdSpdInfoXmlModel() {
        this(ImmutableList.<CpuIdSpdModuleXmlModel>of());
    }

    public CpuIdSpdInfoXmlModel(ImmutableList<CpuIdSpdModuleXmlModel> spdModules) {
        this.spdModules = spdModules;
    }

    public ImmutableList<CpuIdSpdModuleXmlModel> getSpdModules() {
        return spdModules;
    }
}
