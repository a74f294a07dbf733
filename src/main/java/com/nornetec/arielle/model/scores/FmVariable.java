/*
 * Holds either one number or a list of numbers. The single-value constructor pairs the value with
 * an empty list, and the list constructor leaves the value null. isArray tells the two forms
 * apart, and doubleValue and toString report NaN when there is no single value.
 */
package com.nornetec.arielle.model.scores;

import com.google.common.collect.ImmutableList;

import java.util.List;

public class FmVariable {
    private Number value;
    private List<? extends Number> numbers;

    public FmVariable(final Number value) {
        this.value = value;
        this.numbers = ImmutableList.of();
    }

    public FmVariable(final List<Number> numbers) {
        this.value = null;
        this.numbers = numbers;
    }

    public boolean isInteger() {
        return value instanceof Integer;
    }

    /**
     * Unlike doubleValue, this has no null guard, so calling it on the list form throws
     * NullPointerException.
     */
    public int intValue() {
        return value.intValue();
    }

    public double doubleValue() {
        return value == null ? Double.NaN : value.doubleValue();
    }

    public Number getNumber() {
        return value;
    }

    public List<? extends Number> getNumbers() {
        return numbers;
    }

    public boolean isArray() {
        // A list built empty has a null value and size 0, so it is not an array, and toString
        // prints "NaN".
        return value == null && numbers.size() > 0;
    }

    @Override
    public String toString() {
        return isArray() ? numbers.toString() : value == null ? "NaN" : value.toString();
    }
}
