/*
 * Holds one series of values with matching timestamps. addPoint keeps the two lists the same
 * length, and forceDataAmount thins both with HiloChartData.pruneData so the points stay paired.
 */
package com.nornetec.booga.result;

import java.util.ArrayList;
import java.util.List;

public class ChartData {

    private ChartType type = ChartType.SINGLE;
    private List<Double> data = new ArrayList<>();
    private List<Double> time = new ArrayList<>();

    public void addPoint(double time, double value) {
        this.time.add(time);
        this.data.add(value);
    }

    public ChartType getType() {
        return this.type;
    }

    public List<Double> getData() {
        return this.data;
    }

    public List<Double> getTime() {
        return this.time;
    }

    /**
     * Only the data size is checked; since both lists have equal length, pruning picks the same
     * indices from each.
     */
    public void forceDataAmount(int dataAmount) {
        if (this.data.size() > dataAmount) {
            this.data = HiloChartData.pruneData(dataAmount, this.data);
            this.time = HiloChartData.pruneData(dataAmount, this.time);
        }
    }

}
