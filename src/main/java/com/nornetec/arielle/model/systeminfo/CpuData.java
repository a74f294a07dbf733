/*
 * Holds one CPU's description and live readings, such as per-core frequencies, load and scaling
 * governor, filled in field by field through setters. Name, core counts, stock clock and max clock
 * carry @JsonIgnore on both getter and setter, so Jackson leaves them out of JSON; the other
 * getters form the serialized properties. The bulk accessors copy the per-core frequency array in
 * and out, while setCoreFrequency edits it in place.
 */
package com.nornetec.arielle.model.systeminfo;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Arrays;

import javax.annotation.Nonnull;

public class CpuData implements Cloneable {

    /**
     * Only name has a non-null default; model, subModel, architecture, revision and
     * scalingGovernor stay null until set.
     */
    private String name = "Unknown";
    private String model;
    private String subModel;
    private String architecture;
    private String revision;

    // Core count
    private int logicalCoreCount = 0;
    private int physicalCoreCount = 0;

    // CPU frequencies
    private int stockClockFrequency = 0;
    private int maxClockFrequency = 0;

    /**
     * These frequency fields are independent of maxClockFrequency above and of maxClockFrequencyHz
     * below; no setter copies one into another, so each must be set on its own.
     */
    private int maximumFrequencyHz;
    private int minimumFrequencyHz;
    private int[] coreFrequenciesHz;
    /**
     * Stored as given, not computed from coreFrequenciesHz, so it does not follow later
     * setCoreFrequency calls.
     */
    private double avgOfCoreFrequenciesMhz;
    private int manufacturingProcessNm;
    private long loadPercentage;
    private int maxClockFrequencyHz;
    private String scalingGovernor;

    public void setMaxClockFrequencyHz(int maxClockFrequencyHz) {
        this.maxClockFrequencyHz = maxClockFrequencyHz;
    }

    public int getMaxClockFrequencyHz() {
        return maxClockFrequencyHz;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getModel() {
        return model;
    }

    public void setSubModel(String model) {
        this.subModel = model;
    }

    public String getSubModel() {
        return subModel;
    }

    public void setArchitecture(String architecture) {
        this.architecture = architecture;
    }

    public String getArchitecture() {
        return architecture;
    }

    /**
     * Copies the caller's array, so later changes to it do not reach this object; a null argument
     * throws NullPointerException at cores.length.
     */
    public void setCoreFrequenciesHz(int[] cores) {
        coreFrequenciesHz = Arrays.copyOf(cores, cores.length);
    }

    /**
     * Writes into the stored array, so setCoreFrequenciesHz must have run first and index must lie
     * below its length; otherwise this throws NullPointerException or
     * ArrayIndexOutOfBoundsException.
     */
    public void setCoreFrequency(int index, int value) {
        coreFrequenciesHz[index] = value;
    }

    public int[] getCoreFrequenciesHz() {
        // Returns null until frequencies are set, otherwise a fresh copy, so editing the result
        // changes nothing here; setCoreFrequency changes a single entry.
        return coreFrequenciesHz == null ? null : Arrays.copyOf(coreFrequenciesHz, coreFrequenciesHz.length);
    }

    public void setRevision(String cpuRevision) {
        this.revision = cpuRevision;
    }

    public String getRevision() {
        return this.revision;
    }

    public void setManufacturingProcessNm(int nm) {
        manufacturingProcessNm = nm;
    }

    public int getManufacturingProcessNm() {
        return manufacturingProcessNm;
    }

    public void setMinimumFrequencyHz(int freq) {
        minimumFrequencyHz = freq;
    }

    public int getMinimumFrequencyHz() {
        return minimumFrequencyHz;
    }

    public void setMaximumFrequencyHz(int freq) {
        maximumFrequencyHz = freq;
    }

    public int getMaximumFrequencyHz() {
        return maximumFrequencyHz;
    }

    public void setScalingGovernor(String scalingGovernor) {
        this.scalingGovernor = scalingGovernor;
    }

    public String getScalingGovernor() {
        return this.scalingGovernor;
    }

    public void setLoadPercentage(long load) {
        loadPercentage = load;
    }

    public long getLoadPercentage() {
        return loadPercentage;
    }

    public double getAvgOfCoreFrequenciesMhz() {
        return avgOfCoreFrequenciesMhz;
    }

    public void setAvgOfCoreFrequenciesMhz(double avgOfCoreFrequenciesMhz) {
        this.avgOfCoreFrequenciesMhz = avgOfCoreFrequenciesMhz;
    }

    @JsonIgnore
    public int getLogicalCoreCount() {
        return logicalCoreCount;
    }

    @JsonIgnore
    public int getPhysicalCoreCount() {
        return physicalCoreCount;
    }

    @JsonIgnore
    public int getStockClockFrequency() {
        return stockClockFrequency;
    }

    @JsonIgnore
    public int getMaxClockFrequency() {
        return maxClockFrequency;
    }

    @JsonIgnore
    public String getName() {
        return name;
    }

    @JsonIgnore
    public void setName(String name) {
        this.name = name;
    }

    @JsonIgnore
    public void setLogicalCoreCount(int logicalCoreCount) {
        this.logicalCoreCount = logicalCoreCount;
    }

    @JsonIgnore
    public void setStockClockFrequency(int stockClockFrequency) {
        this.stockClockFrequency = stockClockFrequency;
    }

    @JsonIgnore
    public void setMaxClockFrequency(int maxClockFrequency) {
        this.maxClockFrequency = maxClockFrequency;
    }

    @JsonIgnore
    public void setPhysicalCoreCount(int physicalCoreCount) {
        this.physicalCoreCount = physicalCoreCount;
    }

    /**
     * super.clone copies fields shallowly, so the clone shares the coreFrequenciesHz array with
     * the original and a setCoreFrequency call on either is seen by both.
     */
    @Override
    @Nonnull
    public CpuData clone() {
        try {
            return (CpuData) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}
