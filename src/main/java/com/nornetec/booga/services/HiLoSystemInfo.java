/*
 * Holds one reduced SystemInfo whose own fields carry averages, with separate high and low
 * SystemInfo objects attached. HiloCollector keeps a running sum, count, maximum and minimum over
 * numbers. SystemInfoDataProcessor fills one collector per measured value and builds these objects
 * from the results.
 */
package com.nornetec.booga.services;

import com.nornetec.arielle.model.systeminfo.SystemInfo;

public class HiLoSystemInfo extends SystemInfo {

    private SystemInfo high;
    private SystemInfo low;

    public SystemInfo getHigh() {
        return high;
    }

    public SystemInfo getLow() {
        return low;
    }

    public void setHigh(SystemInfo high) {
        this.high = high;
    }

    public void setLow(SystemInfo low) {
        this.low = low;
    }

    public static class HiloCollector {
        double sum;
        long count;

        /**
         * These start values let the first collected number become both highest and lowest. With
         * no items they stay at the extremes, so callers check hasItems before reading them.
         */
        private double highestValue = -Double.MAX_VALUE;
        private double lowestValue = Double.MAX_VALUE;

        public void collect(Number value) {
            sum += value.doubleValue();
            this.highestValue = Math.max(this.highestValue, value.doubleValue());
            this.lowestValue = Math.min(this.lowestValue, value.doubleValue());
            count++;
        }

        public double getAverage() {
            // With no items this gives NaN, and Math.round(NaN) is 0 in getRoundedAverage. Values
            // 2 and 3 give 2.5, which rounds to 3.
            return count == 0 ? Double.NaN : sum / count;
        }

        public long getRoundedAverage() {
            return Math.round(getAverage());
        }

        public long getCount() {
            return count;
        }

        public boolean hasItems() {
            return getCount() > 0;
        }

        public double getHighestValue() {
            return highestValue;
        }

        public double getLowestValue() {
            return lowestValue;
        }

        public long getRoundedHighestValue() {
            return Math.round(getHighestValue());
        }

        public long getRoundedLowestValue() {
            return Math.round(getLowestValue());
        }
    }
}
