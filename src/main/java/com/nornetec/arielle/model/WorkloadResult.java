/*
 * Mutable record of one run of a workload pass: pass index and repeat, status, checksum, error
 * message, timeline, a primary result item, secondary items and outputs. Every field except the
 * primary item starts with a non-null default, and equals, hashCode and toString use those fields
 * directly. The list fields are immutable and replaced whole; addSecondaryResultItem rebuilds its
 * list to append.
 */
package com.nornetec.arielle.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.nornetec.arielle.model.types.OutputItemType;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

import org.joda.time.DateTime;

/**
 * Stores the result of executing a workload.
 */
public class WorkloadResult {
    @Nonnull
    private int passIndex;
    /**
     * Tells apart repeated runs of the same pass; Workload.findResultForPassIndex rejects two
     * results that share pass index and repeat, and averages distinct repeats. No constructor sets
     * it, so it starts at 0.
     */
    @Nonnull
    private int repeat;
    @Nonnull
    private Status status = Status.UNKNOWN;
    @Nonnull
    private String checksum = "";
    @Nonnull
    private String errorMessage = "";
    @Nonnull
    private ImmutableList<DateTime> timeline = ImmutableList.of();
    /**
     * The one field that may be null; equals and hashCode test it before use.
     */
    @CheckForNull
    private WorkloadResultItem primaryResultItem = null;
    @Nonnull
    private ImmutableList<WorkloadResultItem> secondaryResultItems = ImmutableList.of();
    @Nonnull
    private ImmutableList<WorkloadOutput> outputs = ImmutableList.of();

    /**
     * repeat keeps 0, and the checksum, timeline and lists keep their empty defaults.
     */
    public WorkloadResult(int passIndex, Status status, String errorMessage) {
        super();
        this.passIndex = passIndex;
        this.status = status;
        this.errorMessage = errorMessage;
    }

    public WorkloadResult() {
        this(0, Status.UNKNOWN, "");
    }

    public WorkloadResult(int passIndex, Status status) {
        this(passIndex, status, "");
    }

    public int getPassIndex() {
        return passIndex;
    }

    public void setPassIndex(int runIndex) {
        this.passIndex = runIndex;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public int getRepeat() {
        return repeat;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    /**
     * Jackson skips this property when writing JSON, as it does the timeline.
     */
    @JsonIgnore
    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @JsonIgnore
    public ImmutableList<DateTime> getTimeline() {
        return this.timeline;
    }

    public void setTimeline(ImmutableList<DateTime> timeline) {
        this.timeline = timeline;
    }

    public WorkloadResultItem getPrimaryResultItem() {
        return primaryResultItem;
    }

    public void setPrimaryResultItem(WorkloadResultItem primaryResultItem) {
        this.primaryResultItem = primaryResultItem;
    }

    public ImmutableList<WorkloadResultItem> getSecondaryResultItems() {
        return secondaryResultItems;
    }

    public void setSecondaryResultItems(ImmutableList<WorkloadResultItem> secondaryResultItems) {
        this.secondaryResultItems = secondaryResultItems;
    }

    public void addSecondaryResultItem(WorkloadResultItem workloadResultItem) {
        // Copies the current items with the new one appended and swaps the list in; the builder
        // rejects a null item.
        ImmutableList.Builder<WorkloadResultItem> builder = ImmutableList.builder();
        builder.addAll(getSecondaryResultItems());
        builder.add(workloadResultItem);
        setSecondaryResultItems(builder.build());
    }

    public void setOutputs(ImmutableList<WorkloadOutput> outputs) {
        this.outputs = outputs;
    }

    public ImmutableList<WorkloadOutput> getOutputs() {
        return outputs;
    }

    /**
     * Returns the first output whose type is the same constant, or null when none matches.
     */
    public WorkloadOutput findOutput(OutputItemType type) {
        for (WorkloadOutput output : outputs) {
            if (output.getType() == type) {
                return output;
            }
        }

        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses instanceof rather than a class check, so a subclass instance can equal a
        // WorkloadResult.
        if (!(o instanceof WorkloadResult)) return false;

        WorkloadResult that = (WorkloadResult) o;

        // Compares every field and relies on the non-null defaults for all fields but
        // primaryResultItem.
        if (passIndex != that.passIndex) return false;
        if (repeat != that.repeat) return false;
        if (!checksum.equals(that.checksum)) return false;
        if (!errorMessage.equals(that.errorMessage)) return false;
        if (!outputs.equals(that.outputs)) return false;
        if (primaryResultItem != null ? !primaryResultItem.equals(that.primaryResultItem) : that.primaryResultItem != null) return false;
        if (!secondaryResultItems.equals(that.secondaryResultItems)) return false;
        if (status != that.status) return false;
        if (!timeline.equals(that.timeline)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds in the same fields as equals, multiplying by 31 at each step, so equal results
        // hash alike.
        int result = passIndex;
        result = 31 * result + repeat;
        result = 31 * result + status.hashCode();
        result = 31 * result + checksum.hashCode();
        result = 31 * result + errorMessage.hashCode();
        result = 31 * result + timeline.hashCode();
        result = 31 * result + (primaryResultItem != null ? primaryResultItem.hashCode() : 0);
        result = 31 * result + secondaryResultItems.hashCode();
        result = 31 * result + outputs.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // Lists every field, including the full item and output lists.
        return MoreObjects.toStringHelper(this)
            .add("passIndex", passIndex)
            .add("repeat", repeat)
            .add("status", status)
            .add("checksum", checksum)
            .add("errorMessage", errorMessage)
            .add("timeline", timeline)
            .add("primaryResultItem", primaryResultItem)
            .add("secondaryResultItems", secondaryResultItems)
            .add("outputs", outputs)
            .toString();
    }
}
