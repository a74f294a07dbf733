/*
 * Reduces a non-empty bucket of SystemInfo records to one HiLoSystemInfo: averages on the object
 * itself, highs and lows on the attached SystemInfo objects. Battery level and temperature are
 * averaged only. CPU load and mean core frequency in MHz get average, high and low values.
 * Per-core frequencies are averaged per core index across all CPU entries. The result carries a
 * single CPU entry however many CPUs the records list.
 */
package com.nornetec.booga.services;

import com.nornetec.arielle.model.systeminfo.BatteryData;
import com.nornetec.arielle.model.systeminfo.CpuData;
import com.nornetec.arielle.model.systeminfo.SystemInfo;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.List;

public class SystemInfoDataProcessor implements DataProcessor<SystemInfo> {

    public static final double KHZ_TO_MHZ = 1000.0;

    @Override
    public SystemInfo filter(List<SystemInfo> records) {
        // An empty list throws IllegalStateException.
        Preconditions.checkState(!records.isEmpty(), "Filtered data wont make sens with empty input.");
        HiLoSystemInfo.HiloCollector batteryData = new HiLoSystemInfo.HiloCollector();
        HiLoSystemInfo.HiloCollector temperatureData = new HiLoSystemInfo.HiloCollector();
        HiLoSystemInfo.HiloCollector cpuData = new HiLoSystemInfo.HiloCollector();
        HiLoSystemInfo.HiloCollector coreData = new HiLoSystemInfo.HiloCollector();

        double[] coreFreqHz = null;
        int[] coreFreqHzIntegers = null;
        int[] coreCounts = null;

        for (SystemInfo record : records) {
            BatteryData battery = record.getBattery();
            int batteryLevel = battery.getLevel();
            // Zero or negative battery levels and temperatures count as missing and are not
            // collected.
            if (batteryLevel > 0) {
                batteryData.collect(batteryLevel);
            }
            int temperature = battery.getTemperature();
            if (temperature > 0) {
                temperatureData.collect(temperature);
            }
            for (CpuData cpu : record.getCpus()) {
                cpuData.collect(cpu.getLoadPercentage());
                if (coreFreqHz == null || coreFreqHz.length < cpu.getCoreFrequenciesHz().length) {
                    // The array length follows the CPU with the most cores seen in the bucket.
                    int n = cpu.getCoreFrequenciesHz().length;
                    // copyOf keeps the sums gathered so far and zero-fills the new slots; the
                    // integer result array is refilled after the loop.
                    coreFreqHz = coreFreqHz == null ? new double[n] : Arrays.copyOf(coreFreqHz, n);
                    coreCounts = coreCounts == null ? new int[n] : Arrays.copyOf(coreCounts, n);
                    coreFreqHzIntegers = new int[n];
                }
                // Calculates average over CPU entries
                long hzSum = 0L;
                for (int i = 0; i < cpu.getCoreFrequenciesHz().length; i++) {
                    int hz = cpu.getCoreFrequenciesHz()[i];
                    // Each CPU entry adds hz and is counted per core, so 1000, 2000 and 3000 Hz
                    // over three records give 2000.
                    coreFreqHz[i] += hz;
                    // Counting per index keeps shorter CPU entries from diluting higher cores:
                    // with 4-core and 8-core entries, indexes 0 to 3 are divided by 2 and indexes
                    // 4 to 7 by 1.
                    coreCounts[i]++;
                    hzSum +=hz;
                }
                // Long division happens before the MHz conversion, so cores at 1000001 and 1000000
                // give 1000000, then 1000.0.
                coreData.collect( (hzSum / cpu.getCoreFrequenciesHz().length) / KHZ_TO_MHZ);
            }
        }
        if (coreFreqHz != null) {
            for (int i = 0; i < coreFreqHz.length; i++) {
                // Every index up to the array length was counted at least once by the CPU that set
                // that length. The cast truncates the average.
                coreFreqHzIntegers[i] = (int)(coreFreqHz[i] / coreCounts[i]);
            }
        } else {
            coreFreqHzIntegers = new int[0];
        }

        HiLoSystemInfo average = new HiLoSystemInfo();
        SystemInfo high = new SystemInfo();
        SystemInfo low = new SystemInfo();

        if (batteryData.hasItems()) {
            BatteryData data = new BatteryData();
            data.setLevel((int)batteryData.getRoundedAverage());
            // Temperature is set only when battery levels were collected; if no temperature was
            // positive, its rounded average is Math.round(NaN), which is 0.
            data.setTemperature((int)temperatureData.getRoundedAverage());
            average.setBattery(data);
        }

        if (cpuData.hasItems() || coreData.hasItems()) {
            CpuData cpu = new CpuData();
            CpuData cpuHigh = new CpuData();
            CpuData cpuLow = new CpuData();

            cpu.setCoreFrequenciesHz(coreFreqHzIntegers);
            if (cpuData.hasItems()) {
                cpu.setLoadPercentage(cpuData.getRoundedAverage());
                cpuHigh.setLoadPercentage(cpuData.getRoundedHighestValue());
                cpuLow.setLoadPercentage(cpuData.getRoundedLowestValue());
            }
            if (coreData.hasItems()) {
                cpu.setAvgOfCoreFrequenciesMhz(coreData.getRoundedAverage());
                cpuHigh.setAvgOfCoreFrequenciesMhz(coreData.getRoundedHighestValue());
                cpuLow.setAvgOfCoreFrequenciesMhz(coreData.getRoundedLowestValue());
            }
            // The high and low CPU entries carry only load and mean frequency, without core
            // frequencies or battery data.
            average.setCpus(ImmutableList.of(cpu));
            high.setCpus(ImmutableList.of(cpuHigh));
            low.setCpus(ImmutableList.of(cpuLow));
        }
        // High and low are attached even without CPU data, as empty SystemInfo objects.
        average.setHigh(high);
        average.setLow(low);
        return average;
    }
}
