/*
 * Carries everything one FSM step needs in a single object handed to processFsmEvent: the current
 * execution state, the global settings, the run errors so far, the current workload and its
 * maximum index, readiness flags, the system info and timestamps in nanoseconds. The constructor
 * stores each argument as given, and the getters return those references unchanged. State handlers
 * branch on isRunError, isSystemInfoRefreshed and isWorkloadCleanedUp, and they compare the
 * execution state's workload index with getMaxWorkloadIndex. getCurrentResult uses the execution
 * state's looping counter to find the current workload's result for that pass.
 */
package com.nornetec.arielle.bmrun;

import com.nornetec.arielle.model.BenchmarkRunError;
import com.nornetec.arielle.model.BmRunExecutionFsmState;
import com.nornetec.arielle.model.BmRunExecutionState;
import com.nornetec.arielle.model.ConcreteSetting;
import com.nornetec.arielle.model.Workload;
import com.nornetec.arielle.model.WorkloadResult;
import com.nornetec.arielle.model.systeminfo.SystemInfo;
import com.nornetec.arielle.model.types.WorkloadSetType;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

public class BmRunFsmEvent {
    private final BmRunFsmEventType type;
    private final BmRunExecutionState bmRunExecutionState;
    private final ImmutableList<ConcreteSetting> bmRunGlobalSettings;
    private final ImmutableList<BenchmarkRunError> runErrors;
    private final ImmutableSet<WorkloadSetType> workloadSetTypes;
    private final Workload currentWorkload;
    private final int maxWorkloadIndex;
    private final boolean workloadCleanedUp;
    private final boolean isSystemInfoRefreshed;
    private final long firstWorkloadStartNanos;
    private final SystemInfo systemInfo;
    private final long currentNanos;
    private final long lastWorkloadEndNanos;

    public BmRunFsmEvent(BmRunFsmEventType type,
                         BmRunExecutionState bmRunExecutionState,
                         ImmutableList<ConcreteSetting> bmRunGlobalSettings,
                         ImmutableList<BenchmarkRunError> runErrors,
                         ImmutableSet<WorkloadSetType> workloadSetTypes,
                         Workload currentWorkload,
                         int maxWorkloadIndex,
                         boolean workloadCleanedUp,
                         boolean isSystemInfoRefreshed,
                         SystemInfo systemInfo,
                         long currentNanos,
                         long firstWorkloadStartNanos,
                         long lastWorkloadEndNanos) {
        this.lastWorkloadEndNanos = lastWorkloadEndNanos;
        // systemInfo is the only argument rejected when null, and the check throws
        // NullPointerException. Other references are stored unchecked, even though isRunError and
        // toString dereference runErrors and bmRunGlobalSettings.
        Preconditions.checkNotNull(systemInfo);
        this.type = type;
        this.bmRunExecutionState = bmRunExecutionState;
        this.bmRunGlobalSettings = bmRunGlobalSettings;
        this.runErrors = runErrors;
        this.workloadSetTypes = workloadSetTypes;
        this.currentWorkload = currentWorkload;
        this.maxWorkloadIndex = maxWorkloadIndex;
        this.workloadCleanedUp = workloadCleanedUp;
        this.isSystemInfoRefreshed = isSystemInfoRefreshed;
        this.firstWorkloadStartNanos = firstWorkloadStartNanos;
        this.systemInfo = systemInfo;
        this.currentNanos = currentNanos;
    }

    public ImmutableSet<WorkloadSetType> getSelectedTestAndPresetTypes() {
        return workloadSetTypes;
    }

    public Workload getCurrentWorkload() {
        return currentWorkload;
    }

    public int getMaxWorkloadIndex() {
        return maxWorkloadIndex;
    }

    /**
     * This delegates to the execution state, so it needs bmRunExecutionState to be non-null.
     */
    public BmRunExecutionFsmState getFsmState() {
        return bmRunExecutionState.getFsmState();
    }

    public BmRunExecutionState getExecutionState() {
        return bmRunExecutionState;
    }

    public boolean isWorkloadCleanedUp() {
        return workloadCleanedUp;
    }

    public ImmutableList<ConcreteSetting> getSettings() {
        return bmRunGlobalSettings;
    }

    public boolean isSystemInfoRefreshed() {
        return isSystemInfoRefreshed;
    }

    public SystemInfo getSystemInfo() {
        return systemInfo;
    }

    @Override
    public String toString() {
        // Only the number of settings is printed, not the settings themselves, which keeps log
        // lines short. The system info is printed under the label freshSystemInfo.
        return MoreObjects.toStringHelper(this)
                .add("type", type)
                .add("bmRunExecutionState", bmRunExecutionState)
                .add("currentWorkload", currentWorkload)
                .add("maxWorkloadIndex", maxWorkloadIndex)
                .add("workloadCleanedUp", workloadCleanedUp)
                .add("isSystemInfoRefreshed", isSystemInfoRefreshed)
                .add("freshSystemInfo", systemInfo)
                .add("bmRunGlobalSettings count", bmRunGlobalSettings.size())
                .add("runErrors", runErrors)
                .add("lastWorkloadEndNanos", lastWorkloadEndNanos)
                .add("currentNanos", currentNanos)
                .toString();
    }

    public BmRunFsmEventType getType() {
        return type;
    }

    /**
     * Any entry counts as an error, so a list with one error returns true and an empty list
     * returns false.
     */
    public boolean isRunError() {
        return runErrors.size() > 0;
    }

    /**
     * Shorthand to get the result currently being handled.
     */
    public WorkloadResult getCurrentResult() {
        // The looping counter serves as the pass index; FixedPassesLoopFsm increments it each time
        // it starts another pass over the workloads.
        int passIndex = getExecutionState().getLoopingCounter();
        WorkloadResult result = getCurrentWorkload().findResultForPassIndex(passIndex);
        // A missing result is treated as an illegal state rather than returned as null, so callers
        // such as stateWorkloadResultAvailable can read the status without checking.
        if (result == null) {
            throw new IllegalStateException("Expected result for workload " + getCurrentWorkload() +
                " with pass index " + passIndex);
        }
        return result;
    }

    public ImmutableList<BenchmarkRunError> getRunErrors() {
        return runErrors;
    }

    /**
     * Together with getCurrentNanos, this gives the time since the last workload ended, which
     * isWaitForProgressScreen compares against the progress screen delay.
     */
    public long getLastWorkloadEndNanos() {
        return lastWorkloadEndNanos;
    }

    public long getCurrentNanos() {
        return currentNanos;
    }

    public double getFirstWorkloadStartNanos() {
        return firstWorkloadStartNanos;
    }
}
