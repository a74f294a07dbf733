/*
 * Carries the memory timing values of the system-info XML as an immutable group of strings, kept
 * as text rather than parsed numbers. The full constructor stores its arguments without trimming
 * or null checks.
 */
package com.nornetec.arielle.model.si;

/**
 * The memory timings of the CPU-ID system-info XML. All fields are strings; the no-arg
 * constructor sets each to an empty string.
 */
public class CpuIdMemoryXmlModel {

    private final String clockFrequency;
    private final String casLatency;
    private final String rasToCasDelay;
    private final String rasPrecharge;
    private final String tras;
    private final String commandRate;

    public CpuIdMemoryXmlModel() {
        // The empty strings map in order to clock frequency, CAS latency, RAS-to-CAS delay, RAS
        // precharge, tRAS and command rate, so a new field needs one more here in the matching
        // position.
        this("", "", "", "", "", "");
    }

    public CpuIdMemoryXmlModel(String clockFrequency,
            String casLatency,
            String rasToCasDelay,
            String rasPrecharge,
            String tras,
            String commandRate) {
        this.clockFrequency = clockFrequency;
        this.casLatency = casLatency;
        this.rasToCasDelay = rasToCasDelay;
        this.rasPrecharge = rasPrecharge;
        this.tras = tras;
        this.commandRate = commandRate;
    }

    public String getClockFrequency() {
        return clockFrequency;
    }

    public String getCasLatency() {
        return casLatency;
    }

    public String getRasToCasDelay() {
        return rasToCasDelay;
    }

    public String getRasPrecharge() {
        return rasPrecharge;
    }

    public String getTras() {
        return tras;
    }

    public String getCommandRate() {
        return commandRate;
    }
}
