/*
 * Mutable holder for two RAM figures in megabytes; both start at 0 until set, and the setters
 * store any int, negative values included.
 */
package com.nornetec.arielle.model.systeminfo;

/**
 * Total and available RAM in megabytes.
 */
public class MemoryData {

    private int totalRamMB;
    private int availableRamMB;

    public int getTotalRamMB() {
        return totalRamMB;
    }

    public void setTotalRamMB(int totalRamMB) {
        this.totalRamMB = totalRamMB;
    }

    public int getAvailableRamMB() {
        return availableRamMB;
    }

    public void setAvailableRamMB(int availableRamMB) {
        this.availableRamMB = availableRamMB;
    }
}
