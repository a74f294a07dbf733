package com.nornetec.arielle.monitoring.ui;

import com.nornetec.arielle.monitoring.Event;
import com.nornetec.arielle.monitoring.MonitoringData;
import com.nornetec.arielle.monitoring.Series;
import com.nornetec.arielle.monitoring.keys.EventSeriesKey;
import com.nornetec.arielle.monitoring.keys.RunTimeSeriesKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Chooses which sample indices reach the UI. Samples can be limited to windows between a start and
 * an end event and to listed event types. Time skipped between windows can be contracted out of
 * the reported run time.
 */
public class UiDataSampleFilter {
    private static final Logger logger = LoggerFactory.getLogger(UiDataSampleFilter.class);

    public final UiDataParameters parameters;
    public final MonitoringData data;

    /**
     * Constructor for sample filter, selecting the samples that are delivered to an UI
     * @param parameters selection and filtering parameters
     * @param data monitoring data object to read
     */
    public UiDataSampleFilter(final UiDataParameters parameters, final MonitoringData data) {
        this.parameters = parameters;
        this.data = data;
    }

    public interface UiDataSampleDelegate {
        /**
         * Return false to end filtering at once.
         */
        boolean sample(int index, double runTimeSeconds);
    }

    /**
     * Walks through the monitoring samples and delivers the kept ones to the given output.
     */
    public void filter(final UiDataSampleDelegate output) {
        // A missing run-time series fails with a NullPointerException at the first sample. A
        // missing event series only makes every sample carry the empty event.
        final Series runTimeSeries = data.getSeriesMap().get(RunTimeSeriesKey.INSTANCE);
        final Series eventSeries = data.getSeriesMap().get(EventSeriesKey.INSTANCE);

        // flag informing if we are collecting samples or not
        boolean collectSamples = (parameters.EventTypeKeepStart == null);
        // Without a start event type, collection is on from the first sample.
        final int sampleCount = data.getSampleCount();

        double skippedRunTime = 0.0;
        // Starts at 0, so with contraction on, the time before the first start event also counts
        // as skipped.
        double lastKeepEnd = 0.0;

        logger.trace("filtering {} samples",sampleCount);
        first:
        for (int index = 0; index < sampleCount; index++) {
            Event monitoringEvent = Event.EMPTY_EVENT;

            double runTime = runTimeSeries.getDoubleValue(index);

            if (eventSeries != null) {
                final String value = eventSeries.getValue(index);
                if (value != null) {
                    monitoringEvent = new Event(value);
                }
            } else {
                logger.trace("event series missing");
            }

            // check if we start to keep
            if ((parameters.EventTypeKeepStart != null)) {
                if (parameters.EventTypeKeepStart == monitoringEvent.getType()) {
                    if (matchWorkloadAndSet(monitoringEvent)) {
                        // The start check runs before delivery, so the start sample itself is
                        // already shifted and collected.
                        if (parameters.contractSkippedTime) {
                            if (!Double.isNaN(runTime) && !Double.isNaN(lastKeepEnd)) {
                                final double skipped = runTime - lastKeepEnd;
                                // Example: previous end at 10 s, next start at 25 s,
                                // minContractTime 2. Skipped is 15, 13 is contracted, and the
                                // start sample is reported at 12 s.
                                if (skipped > parameters.minContractTime) {
                                    // only the part exceeding minContractTime is contracted
                                    skippedRunTime += skipped;
                                    skippedRunTime -= parameters.minContractTime;
                                } else if (skipped < parameters.minContractTime) {
                                    skippedRunTime += 0.0;
                                } else {
                                    skippedRunTime += skipped;
                                }
                            }
                        }
                        logger.trace("starting collection of samples");
                        collectSamples = true;
                    }
                }
            }

            // check if this record matches the selected one
            if (parameters.EventTypesKeep != null) {
                // only process selected events
                if (!parameters.EventTypesKeep.contains(monitoringEvent.getType())) {
                    // no matching event type so skip anything else
                    continue first;
                }
            }

            // if we are supposed to collect samples then deliver one to the sampler
            if (collectSamples && !Double.isNaN(runTime)) {
                final double runTimeSeconds = runTime - skippedRunTime;
                boolean needMoreSamples = output.sample(index, runTimeSeconds);
                logger.trace("collected sample, {}", needMoreSamples ? "continuing" : "stopping due to sampler request");

                if (!needMoreSamples) {
                    break first;
                }

            }

            // check if we stop to keep
            if ((parameters.EventTypeKeepEnd != null)) {
                if (parameters.EventTypeKeepEnd == monitoringEvent.getType()) {
                    if (matchWorkloadAndSet(monitoringEvent)) {
                        logger.trace("stopping collection of samples");
                        collectSamples = false;
                        // A NaN run time stored here makes the next start skip contraction,
                        // because of the NaN guard.
                        lastKeepEnd = runTime;
                    }
                }
            }

        }
    }


    /**
     * A null or empty list means no filter on that field. Workload and workload set must both
     * pass.
     */
    private boolean matchWorkloadAndSet(final Event monitoringEvent) {
        boolean match = true;

        if ((parameters.Workloads == null) || (parameters.Workloads.size() == 0) || parameters.Workloads.contains(monitoringEvent.getWorkloadType())) {
            // ok, no filter or workload is listed
        } else {
            match = false;
        }
        if ((parameters.WorkloadSets == null) || (parameters.WorkloadSets.size() == 0) || parameters.WorkloadSets.contains(monitoringEvent.getWorkloadSet())) {
            // ok, no filter or workload set is listed
        } else {
            match = false;
        }
        return match;
    }
}
