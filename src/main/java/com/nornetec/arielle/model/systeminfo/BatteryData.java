package com.nornetec.arielle.model.systeminfo;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every field is a primitive or a String, so clone() gives a copy that shares no mutable state
 * with the original.
 */
public class BatteryData implements Cloneable {

    private static final Logger logger = LoggerFactory.getLogger(BatteryData.class);

    private boolean present;
    private int level;
    private int voltage;
    private String health = "";
    private String status = "";
    private int temperature;
    private int scale;

    /**
     * The timestamp in nanoseconds passed to {@link #accumulate(BatteryData, long)} when the battery level changed
     */
    private long batteryLevelChangeSystemNanos;

    public void setPresent(boolean present) {
        this.present = present;
    }

    /**
     * Stays 0 until accumulate() sees a level change or takes a change time from a previous snapshot.
     */
    public long getBatteryLevelChangeSystemNanos() {
        return batteryLevelChangeSystemNanos;
    }

    public boolean isPresent() {
        return present;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public void setVoltage(int voltage) {
        this.voltage = voltage;
    }

    public int getVoltage() {
        return voltage;
    }

    public void setHealth(String health) {
        this.health = health;
    }

    public String getHealth() {
        return this.health;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return this.status;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public int getTemperature() {
        return this.temperature;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public int getScale() {
        return this.scale;
    }

    @Override
    @Nonnull
    public BatteryData clone() {
        try {
            return (BatteryData) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String toString() {
        return "BatteryData{" +
                "present=" + present +
                ", level=" + level +
                ", voltage=" + voltage +
                ", health='" + health + '\'' +
                ", status='" + status + '\'' +
                ", temperature=" + temperature +
                ", scale=" + scale +
                '}';
    }

    /**
     * @param battery   old battery data
     * @param nanoTime  time in nanoseconds since some arbitrary event
     */
    public void accumulate(BatteryData battery, long nanoTime) {
        // A level of 0 means "not read yet". The previous snapshot's level and change time are
        // carried over.
        batteryLevelChangeSystemNanos = battery.batteryLevelChangeSystemNanos;
        if (level == 0) {
            // no level known yet, take the old one
            level = battery.level;
        } else {
            // Only a known level that differs from the previous one updates the change time. Equal
            // levels keep the previous snapshot's change time.
            if (level != battery.getLevel()) {
                batteryLevelChangeSystemNanos = nanoTime;
                logger.info("battery level changed from {} to {} at {}ns",
                        battery.getLevel(), level, batteryLevelChangeSystemNanos);
            }
        }
    }
}
