package com.nornetec.arielle.model.types;

/**
 * A workload set type that runs on an OpenCL device.
 */
public interface WorkloadSetTypeOpenCl extends WorkloadSetType {

    /**
     * The id of the OpenCL device the set runs on.
     */
    String getOpenClDeviceId();

    /**
     * The OpenCL version the set needs, for example "1.1".
     */
    String getOpenClRequiredVersion();
}
