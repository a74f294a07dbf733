/*
 * Immutable pairing of the chops overall state with its progress, as shown to the UI. JSON output
 * carries only discoveryState and the progress percentage, because the getters for the raw state
 * and the Progress object are marked JsonIgnore.
 */
package com.nornetec.booga.productstate;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.nornetec.chops.clientmodel.OverallState;
import com.nornetec.chops.progress.Progress;

import javax.annotation.Nonnull;

public class ChopsStatus {

    private final OverallState chopsOverallState;
    private final Progress progress;

    public ChopsStatus(@Nonnull final OverallState chopsOverallState, @Nonnull final Progress progress) {
        this.chopsOverallState = chopsOverallState;
        this.progress = progress;
    }

    @JsonIgnore
    public OverallState getChopsOverallState() {
        return chopsOverallState;
    }

    /**
     * Use {@link #getChopsOverallState()} instead
     */
    @Deprecated
    public OverallState getDiscoveryState() {
        return getChopsOverallState();
    }

    /**
     * Reduces the progress to its percentage for serialization; getProgressObj returns the full
     * object.
     */
    public int getProgress() {
        return progress.getPercentage();
    }

    @Override
    public String toString() {
        return "ChopsStatus{" +
                "chopsOverallState=" + chopsOverallState +
                ", progress=" + progress +
                '}';
    }

    @JsonIgnore
    public Progress getProgressObj() {
        return progress;
    }

}
