/*
 * Lists the measurement units a series can carry, each with a short display label and a longer
 * name, which toString returns.
 */
package com.nornetec.arielle.monitoring;

public enum UnitType {
    UNKNOWN("Unknown", ""),
    MHZ("Mhz", "Mhz"),
    CELSIUS("Temp", "Celsius"),
    WATTS("W", "Watts"),
    PERCENTAGE("%", "Percentage"),
    VOLTS("V", "Volts"),
    REVOLUTIONS_PER_MINUTE("RPM", "RevolutionsPerMinute"),
    FRAMES_PER_SECOND("FPS", "FramesPerSecond"),
    SECONDS("s", "Seconds"),
    ;

    /**
     * Short label for display, such as "W" for WATTS, while name holds "Watts".
     */
    public final String uiName;
    public final String name;

    UnitType(String uiName, String name) {
        this.uiName = uiName;
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
