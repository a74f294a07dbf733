/*
 * Top-level snapshot that combines version, operating system, storage devices, CPU data and GPU
 * data. The full constructor rejects a null part. The no-argument constructor supplies empty
 * parts, and those also back the shared EMPTY_INSTANCE. Validity depends only on the version.
 */
package com.nornetec.arielle.model.si;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.nornetec.arielle.model.Version;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class SystemInfoXmlModel {
    /**
     * A single instance, created once at class initialization through the no-argument constructor.
     */
    public static final SystemInfoXmlModel EMPTY_INSTANCE = new SystemInfoXmlModel();
    private final CpuIdInfoXmlModel cpuIdInfo;
    private final GpuzInfoXmlModel gpuZInfo;
    private final OperatingSystemInfoXmlModel operatingSystemInfo;
    private final ImmutableList<StorageDeviceXmlModel> storageDevices;
    private final Version version;

    public SystemInfoXmlModel(Version version, OperatingSystemInfoXmlModel operatingSystemInfo,
                              ImmutableList<StorageDeviceXmlModel> storageDevices, CpuIdInfoXmlModel cpuIdInfo,
                              GpuzInfoXmlModel gpuZInfo) {
        // Each check throws NullPointerException before any field is assigned, so no half-built
        // object comes out of this constructor.
        Preconditions.checkNotNull(version);
        Preconditions.checkNotNull(operatingSystemInfo);
        Preconditions.checkNotNull(storageDevices);
        Preconditions.checkNotNull(cpuIdInfo);
        Preconditions.checkNotNull(gpuZInfo);

        this.version = version;
        this.operatingSystemInfo = operatingSystemInfo;
        this.storageDevices = storageDevices;
        this.cpuIdInfo = cpuIdInfo;
        this.gpuZInfo = gpuZInfo;
    }

    public SystemInfoXmlModel() {
        this(new Version(),
                new OperatingSystemInfoXmlModel(),
                ImmutableList.of(),
                new CpuIdInfoXmlModel(),
                new GpuzInfoXmlModel());
    }

    public OperatingSystemInfoXmlModel getOperatingSystemInfo() {
        return operatingSystemInfo;
    }

    public List<StorageDeviceXmlModel> getStorageDevices() {
        return storageDevices;
    }

    public Version getVersion() {
        return version;
    }

    public CpuIdInfoXmlModel getCpuIdInfo() {
        return cpuIdInfo;
    }

    public GpuzInfoXmlModel getGpuZInfo() {
        return gpuZInfo;
    }

    @JsonIgnore
    public StorageDeviceXmlModel getSystemDrive() {
        // The first storage device is taken as the system drive. An empty list returns
        // StorageDeviceXmlModel.EMPTY_INSTANCE instead of throwing.
        return storageDevices.size() > 0 ? getStorageDevices().get(0) : StorageDeviceXmlModel.EMPTY_INSTANCE;
    }

    public boolean isValid() {
        // Only Version.isValid decides the result. The CPU, GPU, storage and operating system
        // parts are not checked.
        return version.isValid();
    }
}
