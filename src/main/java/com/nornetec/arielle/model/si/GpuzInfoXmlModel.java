/*
 * Holds an immutable list of GPU entries. getFirstGpu returns the first entry, or the shared
 * GpuXmlModel.EMPTY_INSTANCE when the list is empty, and is excluded from JSON.
 */
package com.nornetec.arielle.model.si;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class GpuzInfoXmlModel {

    private final ImmutableList<GpuXmlModel> gpus;

    public GpuzInfoXmlModel(ImmutableList<GpuXmlModel> gpus) {
        this.gpus = gpus;
    }

    public GpuzInfoXmlModel() {
        this(ImmutableList.of());
    }

    public List<GpuXmlModel> getGpus() {
        return gpus;
    }

    @JsonIgnore
    public GpuXmlModel getFirstGpu() {
        return gpus.size() == 0 ? GpuXmlModel.EMPTY_INSTANCE : gpus.get(0);
    }
}
