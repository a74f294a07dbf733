/*
 * Named start events paired with their times; addStartPoint grows both lists together.
 */
package com.nornetec.booga.result;

import java.util.ArrayList;
import java.util.List;

public class EventChartData {

    private List<String> startEvent = new ArrayList<>();
    private List<Double> time = new ArrayList<>();

    public void addStartPoint(double time, String value) {
        this.time.add(time);
        this.startEvent.add(value);
    }

    public List<String> getStartEvent() {
        return startEvent;
    }

    public List<Double> getTime() {
        return time;
    }

    /**
     * Unlike the value charts, going over the limit empties both lists instead of thinning them.
     */
    public void forceDataAmount(int dataAmount) {
        if (this.time.size() > dataAmount) {
            this.time.clear();
            this.startEvent.clear();
        }
    }
}
