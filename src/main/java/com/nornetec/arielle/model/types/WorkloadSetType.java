package com.nornetec.arielle.model.types;

/**
 * An interface describing a type for a workload set.
 */
public interface WorkloadSetType {

    /**
     * User-displayed name of the workload set type. Use this only for UI display,
     * use {@link WorkloadSetType#getName()} for referencing this instance.
     */
    @Deprecated
    String getUiName();

    /**
     * Programmatical name of this instance.
     */
    String getName();

    /**
     * The OpenCL types in this package report BenchmarkTestFamily.UNKNOWN here and Preset.DEFAULT
     * from getPreset.
     */
    BenchmarkTestFamily getBenchmarkTestFamily();

    Preset getPreset();

    ResultBaseType getPrimaryResultBaseType();

    Product getProduct();

    boolean isDemo();

    boolean isCustom();

    /**
     * Get the same instance but without any extra optional features enabled.
     */
    WorkloadSetType getRootType();

}
