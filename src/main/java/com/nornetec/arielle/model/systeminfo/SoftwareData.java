/*
 * Mutable holder for three strings: the OS version and the kernel's architecture and version. Each
 * starts as null and changes only through its setter, so a reader must expect null for any field
 * never set.
 */
package com.nornetec.arielle.model.systeminfo;

/**
 * The operating system release and the kernel it runs on.
 */
public class SoftwareData {

    private String osVersion;
    private String kernelArchitecture;
    private String kernelVersion;

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getKernelArchitecture() {
        return kernelArchitecture;
    }

    public void setKernelArchitecture(String kernelArchitecture) {
        this.kernelArchitecture = kernelArchitecture;
    }

    public String getKernelVersion() {
        return kernelVersion;
    }

    public void setKernelVersion(String kernelVersion) {
        this.kernelVersion = kernelVersion;
    }
}
