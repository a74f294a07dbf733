/*
 * Tracks the current power source type and the highest type seen across successive snapshots,
 * ranked by Android plugged id through PowerSourceType.max.
 */
package com.nornetec.arielle.model.systeminfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PowerSource {
    /**
     * Messages go out under the PowerSourceType logger name.
     */
    private final static Logger log = LoggerFactory.getLogger(PowerSourceType.class);

    private PowerSourceType type = PowerSourceType.UNKNOWN;

    private PowerSourceType maxDetectedType = PowerSourceType.UNKNOWN;

    /**
     * Only maxDetectedType takes part, not type, so a current type counts only once
     * resetMaxDetectedType or setMaxDetectedType has copied it in. Example: old maximum
     * PLUGGED_USB (2), this one PLUGGED_AC (1) gives PLUGGED_USB with no log line.
     */
    public void accumulate(PowerSource oldPowerSource) {
        PowerSourceType oldPowerSourceType = oldPowerSource.getMaxDetectedType();
        PowerSourceType newMax = PowerSourceType.max(oldPowerSourceType, maxDetectedType);
        if (newMax != oldPowerSourceType) {
            log.info("Max detected power source type changed from {} to {}", oldPowerSourceType, newMax);
        }
        maxDetectedType = newMax;
    }

    public void resetMaxDetectedType() {
        if (maxDetectedType != type) {
            log.info("Max detected power source type reset from {} to {}", maxDetectedType, type);
        }
        maxDetectedType = type;
    }

    public void setType(PowerSourceType powerSourceType) {
        type = powerSourceType;
    }

    public PowerSourceType getType() {
        return type;
    }

    public PowerSourceType getMaxDetectedType() {
        return maxDetectedType;
    }

    public void setMaxDetectedType(PowerSourceType maxDetectedPowerSource) {
        maxDetectedType = maxDetectedPowerSource;
    }

    @Override
    public String toString() {
        return "PowerSource{" +
                "type=" + type +
                ", maxDetectedType=" + maxDetectedType +
                '}';
    }
}
