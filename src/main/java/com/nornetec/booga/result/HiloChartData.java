/*
 * Stores a time series of high, average and low values in four parallel lists. forceDataAmount
 * thins all four with pruneData, which ChartData also uses.
 */
package com.nornetec.booga.result;

import java.util.ArrayList;
import java.util.List;

public class HiloChartData {

    private ChartType type = ChartType.HILO;
    private List<Double> avg = new ArrayList<>();
    private List<Double> high = new ArrayList<>();
    private List<Double> low = new ArrayList<>();
    private List<Double> time = new ArrayList<>();

    public void addPoint(double time, double high, double average, double low) {
        this.time.add(time);
        this.avg.add(average);
        this.high.add(high);
        this.low.add(low);
    }

    public ChartType getType() {
        return this.type;
    }

    public List<Double> getAvg() {
        return this.avg;
    }

    public List<Double> getHigh() {
        return this.high;
    }

    public List<Double> getLow() {
        return this.low;
    }

    public List<Double> getTime() {
        return this.time;
    }

    /**
     * The average list's size stands for all four lists, which addPoint keeps equal.
     */
    public void forceDataAmount(int dataAmount) {
        if (this.avg.size() > dataAmount) {
            this.avg = pruneData(dataAmount, this.avg);
            this.high = pruneData(dataAmount, this.high);
            this.low = pruneData(dataAmount, this.low);
            this.time = pruneData(dataAmount, this.time);
        }
    }

    /**
     * Picks dataAmount evenly spaced elements at index round(i * size / dataAmount). Example:
     * thinning 10 elements to 4 gives a step of 2.5 and indices 0, 3, 5, 8, since Math.round
     * rounds 2.5 and 7.5 up. Callers use it only when size exceeds dataAmount, so the step is
     * above 1 and the last index stays below size.
     */
    static <T extends Number> List<T> pruneData(int dataAmount, List<T> origList) {
        List<T> list = new ArrayList<>(dataAmount);
        float nth = (float) origList.size() / (float) dataAmount;
        for (int i = 0; i < dataAmount; i++) {
            int origIndex = Math.round(i * nth);
            list.add(origList.get(origIndex));
        }
        return list;
    }

}
