package com.nornetec.booga.services;

import java.util.List;

/**
 * Provides data filter interface.
 *
 * @param <T>
 */
public interface DataProcessor<T> {

    /**
     * Filters given list of data elements.
     *
     * @param list Data list.
     * @return Filtered data.
     */
    T filter(List<T> list);

}
