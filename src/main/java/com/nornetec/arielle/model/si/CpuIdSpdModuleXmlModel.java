/*
 * Immutable record of one memory module's SPD data with every field held as a string. toString
 * turns the numeric module type code into a type name and writes a single descriptive line.
 */
package com.nornetec.arielle.model.si;

public class CpuIdSpdModuleXmlModel {

    private final String marketingFrequency;
    private final String manufacturer;
    private final String maxTransferRate;
    private final String moduleSize;
    private final String moduleSpecification;
    private final String moduleType;

    /**
     * Every field becomes empty, so toString leaves the type text blank.
     */
    public CpuIdSpdModuleXmlModel() {
        this("", "", "", "", "", "");
    }

    /**
     * Parameter order differs from the field declarations, with frequency and transfer rate last.
     */
    public CpuIdSpdModuleXmlModel(String manufacturer, String moduleSpecification, String moduleSize,
                                  String moduleType, String marketingFrequency, String maxTransferRate) {
        this.manufacturer = manufacturer;
        this.moduleSpecification = moduleSpecification;
        this.moduleSize = moduleSize;
        this.moduleType = moduleType;
        this.marketingFrequency = marketingFrequency;
        this.maxTransferRate = maxTransferRate;
    }

    public String getModuleSpecification() {
        return moduleSpecification;
    }

    public String getModuleSize() {
        return moduleSize;
    }

    public String getModuleType() {
        return moduleType;
    }

    public String getMarketingFrequency() {
        return marketingFrequency;
    }

    public String getMaxTransferRate() {
        return maxTransferRate;
    }

    @Override
    public String toString() {
        // This local hides the field and stays empty when the field is null or empty.
        String moduleType = "";
        if (this.moduleType != null && !this.moduleType.isEmpty()) {
            // A non-integer string throws NumberFormatException. Codes 1 to 9 map to names, and
            // any other integer gives UNKNOWN.
            switch (Integer.parseInt(this.moduleType)) {
                case 1:
                    moduleType = "SPM";
                    break;
                case 2:
                    moduleType = "RDRAM";
                    break;
                case 3:
                    moduleType = "EDO";
                    break;
                case 4:
                    moduleType = "FPM";
                    break;
                case 5:
                    moduleType = "SDRAM";
                    break;
                case 6:
                    moduleType = "DDR";
                    break;
                case 7:
                    moduleType = "DDR2";
                    break;
                case 8:
                    moduleType = "DDR2";
                    break;
                case 9:
                    moduleType = "DDR3";
                    break;
                default:
                    moduleType = "UNKNOWN";
                    break;
            }
        }

        // The format appends the units, so fields are expected to hold bare numbers. For example
        // "M", "4096", "9", "PC3-10600", "667", "10600" print as "M 4096MB DDR3 (PC3-10600) 667MHz
        // 10600MB/s".
        return String.format("%s %sMB %s (%s) %sMHz %sMB/s", manufacturer, moduleSize, moduleType,
                moduleSpecification, marketingFrequency, maxTransferRate);
    }

    public String getManufacturer() {
        return manufacturer;
    }
}
