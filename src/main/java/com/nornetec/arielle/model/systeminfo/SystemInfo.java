/*
 * Captures one snapshot of device state: CPU and GPU lists, memory, OS, battery, power source and
 * a wall-clock plus a monotonic timestamp. A snapshot counts as valid only after both timestamps
 * hold positive values, normally through updateTimestamps. accumulate then carries battery-level
 * and power-source history forward from the previous snapshot, stamping any level change with this
 * snapshot's relativeTimestampNs, so timestamps should be set before it runs.
 */
package com.nornetec.arielle.model.systeminfo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

public class SystemInfo {

    /**
     * These counts are set independently and are not derived from the cpus list or its CpuData
     * core counts.
     */
    private int cpuPhysicalCoreCount = 0;
    private int cpuLogicalCoreCount = 0;

    /**
     * Starts as an empty immutable list; setters store a mutable copy and getters return a new
     * immutable copy, so callers never alter the stored list, though the list elements themselves
     * are shared.
     */
    private List<CpuData> cpus = ImmutableList.of();
    private List<GpuData> gpus = ImmutableList.of();
    private final MemoryData memory = new MemoryData();
    private final SoftwareData os = new SoftwareData();
    private long utcTimestampMs; // UTC milliseconds, UNIX timestamp aka System.currentTimeMillis()
    private long relativeTimestampNs; // Value of System.nanoTime()
    private BatteryData battery = new BatteryData();
    private final PowerSource powerSource = new PowerSource();

    public SystemInfo() {
    }

    /**
     * Both timestamps are zero here, so isValid returns false for this instance.
     */
    public static SystemInfo getInvalidInstance() {
        return new SystemInfo();
    }

    public ImmutableList<CpuData> getCpus() {
        return ImmutableList.copyOf(cpus);
    }

    public void setCpus(final List<CpuData> cpus) {
        this.cpus = new ArrayList<CpuData>(cpus);
    }

    public ImmutableList<GpuData> getGpus() {
        return ImmutableList.copyOf(gpus);
    }

    public void setGpus(final List<GpuData> gpus) {
        this.gpus = new ArrayList<GpuData>(gpus);
    }

    public MemoryData getMemory() {
        return memory;
    }

    public SoftwareData getOs() {
        return os;
    }

    public BatteryData getBattery() {
        return battery;
    }

    public PowerSource getPowerSource() {
        return powerSource;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("utcTimestampMs", utcTimestampMs)
                .add("relativeTimestampNs", relativeTimestampNs)
                .add("cpus", cpus)
                .add("gpus", gpus)
                .add("memory", memory)
                .add("os", os)
                .add("battery", battery)
                .add("powerSource", powerSource)
                .toString();
    }

    public void setBattery(BatteryData battery) {
        // Keeps battery non-null, which accumulate and toString depend on.
        Preconditions.checkNotNull(battery);
        this.battery = battery;
    }

    public long getUtcTimestampMs() {
        return utcTimestampMs;
    }

    public void setUtcTimestampMs(long utcTimestampMs) {
        this.utcTimestampMs = utcTimestampMs;
    }

    public long getRelativeTimestampNs() {
        return relativeTimestampNs;
    }

    public void setRelativeTimestampNs(long relativeTimestampNs) {
        this.relativeTimestampNs = relativeTimestampNs;
    }

    @JsonIgnore
    public void updateTimestamps() {
        utcTimestampMs = System.currentTimeMillis();
        relativeTimestampNs = System.nanoTime();
    }

    @JsonIgnore
    public boolean isValid() {
        return utcTimestampMs > 0 && relativeTimestampNs > 0;
    }

    public void accumulate(SystemInfo oldSystemInfo) {
        // Example: old level 80, new level 79 and relativeTimestampNs 5000 give the battery a
        // change time of 5000; an unread level of 0 takes 80 instead and keeps the old change
        // time.
        battery.accumulate(oldSystemInfo.getBattery(), relativeTimestampNs);
        powerSource.accumulate(oldSystemInfo.getPowerSource());
    }

    @JsonIgnore
    public int getCpuLogicalCoreCount() {
        return cpuLogicalCoreCount;
    }

    @JsonIgnore
    public int getCpuPhysicalCoreCount() {
        return cpuPhysicalCoreCount;
    }

    @JsonIgnore
    public CpuData getPrimaryCpu() {
        // With no CPUs this returns a fresh default CpuData named Unknown that is not stored, so
        // setters called on it are lost.
        return cpus.size() == 0 ? new CpuData() : cpus.get(0);
    }

    public void setCpuPhysicalCoreCount(int cpuPhysicalCoreCount) {
        this.cpuPhysicalCoreCount = cpuPhysicalCoreCount;
    }

    public void setCpuLogicalCoreCount(int cpuLogicalCoreCount) {
        this.cpuLogicalCoreCount = cpuLogicalCoreCount;
    }
}
