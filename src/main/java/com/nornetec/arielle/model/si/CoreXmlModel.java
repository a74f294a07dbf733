/*
 * Immutable holder for one core's thread count, clock frequency, clock multiplier and temperature,
 * each kept as the string it was given.
 */
package com.nornetec.arielle.model.si;

public class CoreXmlModel {

    private final String coreClockFrequency;
    private final String coreClockMultiplier;

    private final String coreTemperature;

    private final String threadCount;

    /**
     * Every field becomes an empty string, so objects built this way never return null from their
     * getters.
     */
    public CoreXmlModel() {
        this("", "", "", "");
    }

    /**
     * Parameters come in a different order from the field declarations: thread count first,
     * temperature last.
     */
    public CoreXmlModel(String threadCount, String coreClockFrequency, String coreClockMultiplier,
                        String coreTemperature) {
        this.threadCount = threadCount;
        this.coreClockFrequency = coreClockFrequency;
        this.coreClockMultiplier = coreClockMultiplier;
        this.coreTemperature = coreTemperature;
    }

    public String getThreadCount() {
        return threadCount;
    }

    public String getCoreClockFrequency() {
        return coreClockFrequency;
    }

    public String getCoreClockMultiplier() {
        return coreClockMultiplier;
    }

    public String getCoreTemperature() {
        return coreTemperature;
    }
}
