/*
 * Maps Android plugged ids to power source kinds and ranks them by that id, from UNKNOWN (-100) up
 * to PLUGGED_WIRELESS (4).
 */
package com.nornetec.arielle.model.systeminfo;

/**
 * Power source types, identified by the Android battery plugged values.
 */
public enum PowerSourceType {
    UNKNOWN(-100),
    BATTERY(0),
    PLUGGED_AC(1),
    PLUGGED_USB(2),
    PLUGGED_WIRELESS(4);

    private final int androidId;

    PowerSourceType(int id) {
        androidId = id;
    }

    public static PowerSourceType fromAndroidPluggedId(int androidId) {
        for (PowerSourceType type : PowerSourceType.values()) {
            if (type.androidId == androidId) {
                return type;
            }
        }
        // Ids without a match, such as 3, yield BATTERY, not UNKNOWN.
        return BATTERY;
    }

    public int getAndroidId() {
        return androidId;
    }

    /**
     * Returns the one with the larger id; a null argument yields the other, two nulls yield null,
     * and ties return ps2. Example: max(PLUGGED_AC, PLUGGED_USB) is PLUGGED_USB.
     */
    public static PowerSourceType max(PowerSourceType ps1, PowerSourceType ps2) {
        if (ps1 != null) {
            if (ps2 == null) {
                ps2 = ps1;
            } else {
                if (ps1.getAndroidId() > ps2.getAndroidId()) {
                    ps2 = ps1;
                }
            }
        }
        return ps2;
    }

    /**
     * Returns true for any of {@link #PLUGGED_AC}, {@link #PLUGGED_USB}, {@link #PLUGGED_WIRELESS}
     */
    public boolean isPlugged() {
        return getAndroidId() > BATTERY.getAndroidId();
    }
}
