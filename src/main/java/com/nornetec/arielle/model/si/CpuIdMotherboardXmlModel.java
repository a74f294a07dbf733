/*
 * Carries the BIOS, mainboard, north-bridge and product-name values of the system-info XML as an
 * immutable set of strings. Values are stored exactly as given: the BIOS date stays text and is
 * never parsed, and null is not rejected.
 */
package com.nornetec.arielle.model.si;

/**
 * The motherboard and BIOS part of the CPU-ID system-info XML. All fields are strings; the
 * no-arg constructor sets each to an empty string.
 */
public class CpuIdMotherboardXmlModel {

    private final String biosVendor;
    private final String biosVersion;
    private final String biosDate;
    private final String mainboardVendor;
    private final String mainboardModel;
    private final String northBridgeVendor;
    private final String northBridgeModel;
    private final String systemProductName;

    public CpuIdMotherboardXmlModel() {
        // Eight empty strings, one for each parameter of the full constructor; adding a field
        // means adding one more here in the same position, or this call no longer compiles.
        this("", "", "", "", "", "", "", "");
    }

    /**
     * All eight parameters are strings, so swapped arguments still compile; passing the BIOS date
     * where the version belongs, for example, goes unnoticed.
     */
    public CpuIdMotherboardXmlModel(String biosVendor,
            String biosVersion,
            String biosDate,
            String mainboardVendor,
            String mainboardModel,
            String northBridgeVendor,
            String northBridgeModel,
            String systemProductName) {
        this.biosVendor = biosVendor;
        this.biosVersion = biosVersion;
        this.biosDate = biosDate;
        this.mainboardVendor = mainboardVendor;
        this.mainboardModel = mainboardModel;
        this.northBridgeVendor = northBridgeVendor;
        this.northBridgeModel = northBridgeModel;
        this.systemProductName = systemProductName;
    }

    public String getBiosVendor() {
        return biosVendor;
    }

    public String getBiosVersion() {
        return biosVersion;
    }

    public String getBiosDate() {
        return biosDate;
    }

    public String getMainboardVendor() {
        return mainboardVendor;
    }

    public String getMainboardModel() {
        return mainboardModel;
    }

    public String getNorthBridgeVendor() {
        return northBridgeVendor;
    }

    public String getNorthBridgeModel() {
        return northBridgeModel;
    }

    public String getSystemProductName() {
        return systemProductName;
    }
}
