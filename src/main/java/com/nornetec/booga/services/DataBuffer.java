package com.nornetec.booga.services;

import java.util.ArrayList;
import java.util.List;

/**
 * This class buffers data records until a configured number of them has been collected
 * and then processes them as one batch.
 *
 * @param <T> the type of data record
 */
public class DataBuffer<T> {

    /**
     * Guarded by this object's lock through the synchronized methods. Package-level access
     * bypasses that lock.
     */
    final List<T> records = new ArrayList<T>();

    /**
     * This is the processor implementation that processes and filters the buffered data.
     */
    private final DataProcessor<T> processor;

    /**
     * Amount of recorded data.
     */
    private long dataTotal;

    /**
     * Amount of required elements to be included to one processing batch.
     */
    private int bufferSize;

    /**
     * Default constructor.
     *
     * @param processor
     */
    public DataBuffer(DataProcessor<T> processor) {
        // reset() does not use the processor, so calling it before the processor field is assigned
        // is fine.
        this.reset();
        this.processor = processor;
    }

    // -------------------------------------------------------------------------
    // Methods
    // -------------------------------------------------------------------------

    /**
     * This method is called when new record must be buffered.
     *
     * @param record collected data record
     */
    public synchronized void record(T record) {
        // The total counts every record since the last reset and is not lowered by clear() or
        // processRecords().
        this.dataTotal++;

        records.add(record);
    }

    /**
     * Checks if buffer has enough records for processing next batch.
     *
     * @return True if so. False if not,
     */
    public synchronized boolean isTimeToProcessRecords() {
        // A buffer size of zero, which is the value after reset, or a negative size means a batch
        // is never due until configure() sets a positive size.
        return (this.bufferSize > 0) && (records.size() >= this.bufferSize);
    }

    /**
     * Runs the processing algorithm to given records.
     *
     * @return Returns processing result.
     */
    public synchronized T processRecords() {

        // Filter the data
        T result = this.processor.filter(this.records);

        // Clear the buffer
        this.clear();

        // The processor was given the live list, which clear() has just emptied. A processor must
        // copy anything it keeps rather than hold on to the list. Records are processed even below
        // the configured batch size.
        return result;
    }

    /**
     * Checks if buffer has records.
     *
     * @return True if so. False if not.
     */
    public synchronized boolean isHavingData() {
        return this.records.size() > 0;
    }

    /**
     * Resets Buffer for a new session.
     */
    public synchronized void reset() {
        // Resetting also drops the configured batch size, so configure() must be called again.
        this.bufferSize = 0;
        this.dataTotal = 0;
        this.clear();
    }

    /**
     * Configures buffering.
     *
     * @param bufferSize
     */
    public synchronized void configure(int bufferSize) {
        // Values of zero or below disable batching as checked by isTimeToProcessRecords().
        this.bufferSize = bufferSize;
    }

    /**
     * Clears data records buffer.
     */
    public synchronized void clear() {
        this.records.clear();
    }

    /**
     * Returns total number of recorded data.
     *
     * @return Total number of recorded data.
     */
    public synchronized long getDataTotal() {
        return dataTotal;
    }
}
