/*
 * Holds one workload's type, its parent set, an optional compound result, the results of its
 * passes and a log of fps values. The result and fps lists start empty and are immutable, and each
 * change builds a new list and swaps it in. findResultForPassIndex resolves a pass to one result.
 * It returns the stored result for a single run, or a new merged result whose primary value
 * averages the repeats. findCustomResults reads scores through that lookup.
 */
package com.nornetec.arielle.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.nornetec.arielle.model.impl.CustomWorkloadResultItem;
import com.nornetec.arielle.model.impl.TypedWorkloadResultItem;
import com.nornetec.arielle.model.scores.FmScoreMath;
import com.nornetec.arielle.model.scores.Score;
import com.nornetec.arielle.model.structure.SettingSource;
import com.nornetec.arielle.model.types.WorkloadType;
import com.nornetec.arielle.util.StringUtils;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

public class Workload extends AbstractWorkloadSettingSource implements SettingSource<ConcreteSetting> {
    private WorkloadType type;
    private CompoundResult compoundResult;

    // Initialize with empty lists so we don't have to check nulls on every access.
    private ImmutableList<WorkloadResult> results = ImmutableList.of();
    private ImmutableList<Float> fpsLogValues = ImmutableList.of();

    public Workload(WorkloadType type, WorkloadSet parent) {
        setParent(parent);
        this.type = type;
    }

    public Workload(WorkloadSet parent) {
        // Leaves type null, so isDemo throws NullPointerException until setType is called.
        this(null, parent);
    }

    @JsonIgnore
    public WorkloadSet getParentWorkload() {
        // A parent of any other SettingSource kind reads as null here.
        SettingSource<ConcreteSetting> parent = super.getParent();
        return parent instanceof WorkloadSet ? (WorkloadSet) parent : null;
    }

    @JsonIgnore
    public boolean isDemo() {
        return type.isDemo();
    }

    public WorkloadType getType() {
        return type;
    }

    public void setType(WorkloadType type) {
        this.type = type;
    }

    public void addResult(WorkloadResult workloadResult) {
        // Copies the current list with the new result appended and swaps it in; the builder
        // rejects a null result with NullPointerException.
        ImmutableList.Builder<WorkloadResult> builder = ImmutableList.builder();
        builder.addAll(getResults());
        builder.add(workloadResult);
        setResults(builder.build());
    }

    @JsonIgnore
    public WorkloadResult getFirstResult() {
        return !results.isEmpty() ? results.get(0) : null;
    }

    /**
     * Collects custom secondary items first, then the primary item if it is custom. No result, or
     * no custom item, gives an empty list. For repeated passes the merged result has no secondary
     * items, so only its primary item can be returned.
     */
    @Deprecated
    public ImmutableList<Score> findCustomResults(int passIndex) {
        WorkloadResult result = findResultForPassIndex(passIndex);
        if (result == null) {
            return ImmutableList.of();
        }

        ImmutableList.Builder<Score> builder = ImmutableList.builder();
        for (WorkloadResultItem resultItem : result.getSecondaryResultItems()) {
            if (resultItem instanceof CustomWorkloadResultItem) {
                builder.add(resultItem.getAsScore());
            }
        }

        WorkloadResultItem resultItem = result.getPrimaryResultItem();
        if (resultItem instanceof CustomWorkloadResultItem) {
            builder.add(resultItem.getAsScore());
        }

        return builder.build();
    }

    /**
     * Puts the new result at index 0, keeps the rest in order and returns the replaced result;
     * with no results it only adds the new one and returns null.
     */
    public WorkloadResult replaceFirstResult(WorkloadResult workloadResult) {
        ImmutableList.Builder<WorkloadResult> builder = ImmutableList.builder();
        WorkloadResult previousResult = null;
        if (results.isEmpty()) {
            builder.add(workloadResult);
        } else {
            for (int i = 0; i < results.size(); i++) {
                if (i == 0) {
                    previousResult = results.get(i);
                    builder.add(workloadResult);
                } else {
                    builder.add(results.get(i));
                }
            }
        }
        setResults(builder.build());
        return previousResult;
    }

    public ImmutableList<WorkloadResult> getResults() {
        return results;
    }

    /**
     * Finds result for specific pass index.
     *
     * If there are multiple results for that pass index, averages the result values.
     *
     * @return result for pass index or null, if no result for given pass index exists.
     */
    @JsonIgnore
    public WorkloadResult findResultForPassIndex(int passIndex) {
        // Two results with the same pass index and the same repeat throw IllegalStateException,
        // while distinct repeats are gathered for averaging.
        List<WorkloadResult> foundResults = new ArrayList<>();
        for (WorkloadResult result : getResults()) {
            if (result.getPassIndex() == passIndex) {

                for (WorkloadResult foundResult : foundResults) {
                    if (foundResult.getRepeat() == result.getRepeat()) {
                        throw new IllegalStateException(
                            "Workload should never have more than 1 result with same passIndex. index:" + passIndex + " result 1:" + foundResults.get(0) +
                                " result 2:" + result);
                    }
                }

                foundResults.add(result);
            }

        }

        WorkloadResult result;
        if (foundResults.isEmpty()) {
            result = null;
        } else if (foundResults.size() > 1) { // we have multiple results for one pass index (repeats), take average of primary result
            // Status starts as OK and takes each repeat's status in order until one is not OK, so
            // OK, UNKNOWN, OK yields UNKNOWN.
            Status status = Status.OK;
            double[] values = new double[foundResults.size()];
            for (int i = 0; i < foundResults.size(); i++) {
                WorkloadResult item = foundResults.get(i);
                //take only primary result item (generaly only average is saved in compound/overall results)
                values[i] = item.getPrimaryResultItem().getValue();
                if (status == Status.OK) {
                    status = item.getStatus();
                }
            }
            // The merged result has repeat 0 and empty checksum, timeline and secondary items. Its
            // outputs and the kind of primary item come from the first repeat.
            double average = FmScoreMath.averageZero(values).doubleValue();
            WorkloadResult firstResult = foundResults.get(0);
            result = new WorkloadResult(passIndex, status);
            result.setOutputs(firstResult.getOutputs()); // assume all outputs are the same
            // A typed first item keeps its result type; otherwise a custom item keeps its quantity
            // and unit with the averaged value.
            if (firstResult.getPrimaryResultItem() instanceof TypedWorkloadResultItem) {
                result.setPrimaryResultItem(new TypedWorkloadResultItem(firstResult.getPrimaryResultItem().getResultType(), average));
            } else {
                result.setPrimaryResultItem(
                    new CustomWorkloadResultItem(firstResult.getPrimaryResultItem().getQuantity(), firstResult.getPrimaryResultItem().getUnit(), Double.valueOf(average)));
            }
        } else {
            // A single match is the stored instance itself, so changes made to it show in this
            // workload's results.
            result = foundResults.get(0);
        }

        return result;
    }

    public void setResults(ImmutableList<WorkloadResult> results) {
        this.results = results;
    }

    public CompoundResult getCompoundResult() {
        return compoundResult;
    }

    public void setCompoundResult(CompoundResult compoundResult) {
        this.compoundResult = compoundResult;
    }

    public void addFpsLogValue(float fpsValue) {
        ImmutableList.Builder fpsLogBuilder = ImmutableList.builder();
        // The new value goes before the old ones, so the log stays newest first.
        fpsLogBuilder.add(fpsValue);
        fpsLogBuilder.addAll(getFpsLogValues());
        setFpsLogValues(fpsLogBuilder.build());
    }

    public void setFpsLogValues(ImmutableList<Float> fpsLogValues) {
        this.fpsLogValues = fpsLogValues;
    }

    public ImmutableList<Float> getFpsLogValues() {
        return fpsLogValues;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((compoundResult == null) ? 0 : compoundResult.hashCode());
        result = prime * result + ((results == null) ? 0 : results.hashCode());
        result = prime * result + ((type != null) ? type.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Parent equality is checked first, then class, compound result and results, and type by
        // identity; fps values take no part.
        boolean result = true;
        if (this == obj) {
            result = true;
        } else if (!super.equals(obj)) {
            result = false;
        } else if (getClass() != obj.getClass()) {
            result = false;
        } else {
            Workload other = (Workload) obj;
            if (compoundResult == null) {
                if (other.compoundResult != null) {
                    return false;
                }
            } else if (!compoundResult.equals(other.compoundResult)) {
                return false;
            }
            if (results == null) {
                if (other.results != null) {
                    return false;
                }
            } else if (!results.equals(other.results)) {
                return false;
            }
            if (type != other.type) {
                result = false;
            }
        }
        return result;
    }

    @Override
    public String toString() {
        // Prints counts of settings and results rather than their contents.
        return "Workload [type=" + type + ", settings=" + StringUtils.countOrNull(getLocalSettings()) + ", results=" + StringUtils.countOrNull(results) + ", compoundResult=" + compoundResult + "]";
    }

}
