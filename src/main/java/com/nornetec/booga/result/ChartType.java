/*
 * Marks whether chart data holds one series or high, average and low series.
 */
package com.nornetec.booga.result;

public enum ChartType {
    SINGLE,
    HILO
}
