/*
 * Immutable list of floats kept in ascending order, built from a comma-separated string or from a
 * list. Equality and hashing use the sorted list, so input order does not affect them.
 */
package com.nornetec.booga.model;

import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Ordering;

import java.util.List;
import java.util.regex.Pattern;

public class SortedFloatListSettingValue
{
    private final ImmutableList<Float> value;
  
    /**
     * Splits at commas with any surrounding whitespace.
     */
    private static final Pattern SPLIT_PATTERN = Pattern.compile("\\s*,\\s*");
    /**
     * Empty pieces are dropped, so "1,,2" and a trailing comma parse cleanly and "" gives an empty
     * list.
     */
    private static final Splitter SPLITTER = Splitter.on(SPLIT_PATTERN).trimResults().omitEmptyStrings();

    public SortedFloatListSettingValue(String listString)
    {
        ImmutableList.Builder<Float> valueBuilder = new ImmutableList.Builder<Float>();
        for(String piece : SPLITTER.split(listString))
        {
            // A piece that is not a number throws NumberFormatException, so no object is built.
            valueBuilder.add(Float.parseFloat(piece));
        }
        // Sorted after parsing: "3, 1.5,2" becomes [1.5, 2.0, 3.0].
        value = ImmutableList.copyOf(Ordering.natural().sortedCopy(valueBuilder.build()));
    }

    public SortedFloatListSettingValue() {
        this.value = ImmutableList.of();
    }

    public SortedFloatListSettingValue(List<Float> value)
    {
        // The natural ordering rejects null elements, so a list that contains null throws.
        this.value = ImmutableList.copyOf(Ordering.natural().sortedCopy(value));
    }

    @Override
    public String toString()
    {
        // Shows only the element count, not the values.
        return "FloatListSettingValue [floats=" + value.size() + "]";
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((value == null) ? 0 : value.hashCode());
        return result;
    }


    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        SortedFloatListSettingValue other = (SortedFloatListSettingValue) obj;
        if (value == null)
        {
            if (other.value != null)
                return false;
        } else if (!value.equals(other.value))
            return false;
        return true;
    }

    public ImmutableList<Float> getList()
    {
        return value;
    }

    public String getListString()
    {
        StringBuilder builder = new StringBuilder();
        for(Float number : value)
        {
            // Every number gets a trailing ", ", so [1.5, 2.0] gives "1.5, 2.0, ". The string
            // constructor parses this back to the same list because empty pieces are skipped.
            builder.append(""+number);
            builder.append(", ");
        }
        return builder.toString();
    }
}
