package com.nornetec.arielle.monitoring.ui;

import com.nornetec.arielle.monitoring.BenchmarkEventType;
import com.nornetec.arielle.model.types.WorkloadSetType;
import com.nornetec.arielle.model.types.WorkloadType;

import java.util.Collection;
import java.util.List;

/**
 * What a chart takes out of the monitoring data: the value type, the events that open and close
 * the kept stretches, the events kept (null keeps all), whether skipped time is contracted, and the
 * workloads and sets kept (null or empty keeps all).
 */
public class UiDataParameters<T> {

    public UiDataType<T> UiDataType;

    public BenchmarkEventType EventTypeKeepStart;

    public BenchmarkEventType EventTypeKeepEnd;

    public Collection<BenchmarkEventType> EventTypesKeep;

    public boolean contractSkippedTime;

    public double minContractTime;

    public List<WorkloadType> Workloads;

    public List<WorkloadSetType> WorkloadSets;
}
