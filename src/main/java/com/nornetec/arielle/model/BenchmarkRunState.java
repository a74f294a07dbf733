/*
 * Mutable holder for one benchmark run: the product, application info, test info items, workload
 * sets, benchmark results, run errors and execution state. Every collection field is an immutable
 * Guava collection, and the add methods replace it with a rebuilt copy instead of changing it in
 * place. Workloads are addressed by a flat index across the sets, taken in set order. getIndex,
 * findByIndex and replaceWorkload use that index, and so does integrateCurrentWorkloadResult,
 * which reads the current workload index and looping counter from the execution state. The score
 * methods collect results keyed by ResultType for one pass index, where -1 selects only
 * benchmark-level results.
 */
package com.nornetec.arielle.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.nornetec.arielle.model.impl.CompoundResultTypeImpl;
import com.nornetec.arielle.model.impl.CustomWorkloadResultItem;
import com.nornetec.arielle.model.impl.InfoItemImpl;
import com.nornetec.arielle.model.impl.TypedWorkloadResultItem;
import com.nornetec.arielle.model.scores.Score;
import com.nornetec.arielle.model.structure.SettingSource;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.InfoItemType;
import com.nornetec.arielle.model.types.OpenclDeviceId;
import com.nornetec.arielle.model.types.OutputItemType;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.ResultType;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.arielle.model.types.TestRunType;
import com.nornetec.arielle.model.types.WorkloadSetType;
import com.nornetec.arielle.model.types.WorkloadType;
import com.nornetec.arielle.model.util.RunErrorUtil;
import com.nornetec.arielle.util.BenchmarkTestFamilyUtil;
import com.nornetec.arielle.util.StringUtils;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

/**
 * Benchmark Run State Data
 * 
 */
public class BenchmarkRunState extends AbstractWorkloadSettingSource implements SettingSource<ConcreteSetting> {

    /**
     * Defaults to UNKNOWN, which isEmpty treats as empty; setProduct rejects null, so toString can
     * call getShortName on it.
     */
    @JsonIgnore
    private Product product = Product.UNKNOWN;

    /**
     * Starts as a fresh instance, but setApplicationInfo accepts null. getInfoItems and
     * getFileInfoItems check for null. isDefaultSettings, getProductVersion, setProductVersion and
     * getRegistrationKey require it to be non-null.
     */
    private ApplicationInfo applicationInfo = new ApplicationInfo();

    /**
     * The order of the sets fixes the flat workload indices used by findByIndex and
     * integrateCurrentWorkloadResult.
     */
    @JsonIgnore
    private ImmutableList<WorkloadSet> sets = ImmutableList.of();

    private ImmutableList<BenchmarkResult> results = ImmutableList.of();

    @JsonIgnore
    private ImmutableList<BenchmarkTestInfoItem> benchmarkTestInfoItems = ImmutableList.of();

    @JsonIgnore
    private ImmutableSet<WorkloadSetType> selectedWorkloadSetTypes = ImmutableSet.of();

    @JsonIgnore
    private ImmutableSet<InstalledWorkload> installedWorkloads = ImmutableSet.of();

    /**
     * Errors appear in the order they were added, since addRunError appends.
     */
    @JsonIgnore
    private ImmutableList<BenchmarkRunError> runErrors = ImmutableList.of();

    /**
     * Supplies the looping counter, used as the pass index, and the current workload index that
     * integrateCurrentWorkloadResult needs.
     */
    @JsonIgnore
    private BmRunExecutionState bmRunExecutionState = BmRunExecutionState.INITIAL_FSM_STATE;

    /**
     * Goes through setProduct so that a null product fails at once.
     */
    public BenchmarkRunState(final Product product) {
        setProduct(product);
    }

    public BenchmarkRunState(final Product product, final BenchmarkTestInfoItem benchmarkTestInfoItem) {
        this(product);
        addBenchmarkTestInfoitem(benchmarkTestInfoItem);
    }

    /**
     * The settings are stored by the inherited setSettings after the product and test info item
     * are in place.
     */
    public BenchmarkRunState(
            final Product product,
            final BenchmarkTestInfoItem benchmarkTestInfoItem,
            final ImmutableList<ConcreteSetting> benchmarkSettings
    ) {
        this(product, benchmarkTestInfoItem);
        setSettings(benchmarkSettings);
    }

    /**
     * The new entry is placed before the existing ones; an equal existing entry is dropped by the
     * set builder, leaving one copy, now first.
     */
    public void addInstalledWorkload(final WorkloadType workloadType, final Version version) {
        ImmutableSet.Builder<InstalledWorkload> builder = ImmutableSet.builder();
        builder.add(new InstalledWorkload(workloadType, version));
        builder.addAll(installedWorkloads);
        installedWorkloads = builder.build();
    }

    /**
     * Types come in info-item order, which is newest first because addBenchmarkTestInfoitem
     * prepends.
     */
    public ImmutableList<TestAndPresetType> getTests() {
        final ImmutableList.Builder<TestAndPresetType> types = ImmutableList.builder();
        for (final BenchmarkTestInfoItem item : getBenchmarkTestInfoItems()) {
            types.add(item.getTestAndPresetType());
        }
        return types.build();
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(final Product product) {
        Preconditions.checkNotNull(product);
        this.product = product;
    }

    public ApplicationInfo getApplicationInfo() {
        return applicationInfo;
    }

    public void setApplicationInfo(final ApplicationInfo applicationInfo) {
        this.applicationInfo = applicationInfo;
    }

    /**
     * Prepends, so the most recently added item is found first by every lookup here; duplicates
     * are kept.
     */
    public void addBenchmarkTestInfoitem(final BenchmarkTestInfoItem benchmarkTestInfoItem) {
        final ImmutableList.Builder<BenchmarkTestInfoItem> builder = ImmutableList.builder();
        builder.add(benchmarkTestInfoItem);
        builder.addAll(getBenchmarkTestInfoItems());

        setBenchmarkTestInfoItems(builder.build());
    }

    /**
     * Returns the most recently added item whose run type is EXPLICIT, and throws instead of
     * returning null when there is none.
     */
    public BenchmarkTestInfoItem findFirstExplicitBenchmarkTestInfoitem() {
        for (BenchmarkTestInfoItem bmTestInfoItem : getBenchmarkTestInfoItems()) {
            if (TestRunType.EXPLICIT == bmTestInfoItem.getTestRunType()) {
                return bmTestInfoItem;
            }
        }
        throw new IllegalArgumentException("BenchmarkRunState does not contain an EXPLICIT BenchmarkTestInfoItem.");
    }

    public ImmutableList<BenchmarkTestInfoItem> getBenchmarkTestInfoItems() {
        return benchmarkTestInfoItems;
    }

    public void setBenchmarkTestInfoItems(final ImmutableList<BenchmarkTestInfoItem> benchmarkTestInfoItems) {
        this.benchmarkTestInfoItems = benchmarkTestInfoItems;
    }

    /**
     * Throwing variant of findBenchmarkTestInfoItem, for callers that require the test to be
     * present.
     */
    public BenchmarkTestInfoItem getBenchmarkTestInfoItem(final TestAndPresetType testAndPresetType) {
        BenchmarkTestInfoItem benchmarkTestInfoItem = findBenchmarkTestInfoItem(testAndPresetType);
        if (benchmarkTestInfoItem == null) {
            throw new IllegalArgumentException(
                    "BenchmarkRunState does not contain BenchmarkTestInfoItem for testAndPresetType:"
                            + testAndPresetType);
        }

        return benchmarkTestInfoItem;
    }

    /**
     * Matches on the TestAndPresetType of the item's test version, using identity. Returns the
     * first match, which is the newest, or null when nothing matches.
     */
    public BenchmarkTestInfoItem findBenchmarkTestInfoItem(final TestAndPresetType testAndPresetType) {
        for (final BenchmarkTestInfoItem item : benchmarkTestInfoItems) {
            if (item.getBenchmarkTestVersion().getTestAndPresetType() == testAndPresetType) {
                return item;
            }
        }
        return null;
    }

    public ImmutableSet<WorkloadSetType> getSelectedWorkloadSetTypes() {
        return selectedWorkloadSetTypes;
    }

    public void setSelectedWorkloadSetTypes(final ImmutableSet<WorkloadSetType> workloadSetTypes) {
        selectedWorkloadSetTypes = workloadSetTypes;
    }

    /**
     * Appends; a type that is already selected keeps its earlier position, because the set builder
     * ignores the duplicate.
     */
    public void addSelectedWorkloadSetType(final WorkloadSetType workloadSetType) {
        final ImmutableSet.Builder<WorkloadSetType> builder = ImmutableSet.builder();
        builder.addAll(selectedWorkloadSetTypes);
        builder.add(workloadSetType);
        setSelectedWorkloadSetTypes(builder.build());
    }

    /**
     * Same lookup as findBenchmarkTestInfoItem, but returns the version and throws when no item
     * matches.
     */
    public BenchmarkTestVersion getTestVersion(final TestAndPresetType key) {
        for (final BenchmarkTestInfoItem testInfoItem : benchmarkTestInfoItems) {
            final BenchmarkTestVersion benchmarkTestVersion = testInfoItem.getBenchmarkTestVersion();
            if (benchmarkTestVersion.getTestAndPresetType() == key) {
                return benchmarkTestVersion;
            }
        }
        throw new IllegalArgumentException("No benchmark test version present in model for " + key);
    }

    public ImmutableList<WorkloadSet> getSets() {
        return sets;
    }

    public void setSets(final ImmutableList<WorkloadSet> sets) {
        this.sets = sets;
    }

    /**
     * Appends at the end, so workloads already present keep their flat indices.
     */
    public void addSet(final WorkloadSet set) {
        final ImmutableList.Builder<WorkloadSet> builder = ImmutableList.builder();
        builder.addAll(getSets());
        builder.add(set);
        setSets(builder.build());
    }

    /**
     * Flattens workloads in set order; the position here is the workload index. For example, with
     * set A holding 2 workloads and set B holding 3, the second workload of B has index 3.
     */
    @JsonIgnore
    public ImmutableList<Workload> getAllWorkloads() {
        ImmutableList.Builder<Workload> builder = ImmutableList.builder();

        for (WorkloadSet ws : getSets()) {
            builder.addAll(ws.getWorkloads());
        }

        return builder.build();
    }

    /**
     * Sums each set's countWorkloads instead of building the flattened list.
     */
    public int getWorkloadCount() {
        int count = 0;
        for (WorkloadSet set : getSets()) {
            count += set.countWorkloads();
        }
        return count;
    }

    public ImmutableList<BenchmarkResult> getResults() {
        return ImmutableList.copyOf(results);
    }

    public void setResults(final ImmutableList<BenchmarkResult> results) {
        this.results = results;
    }

    /**
     * Appends, so getResult finds earlier results of the same type first.
     */
    public void addResult(final BenchmarkResult result) {
        final ImmutableList.Builder<BenchmarkResult> builder = ImmutableList.builder();
        builder.addAll(getResults());
        builder.add(result);
        setResults(builder.build());
    }

    /**
     * Returns the first result of that type in insertion order, whatever its pass index, or null.
     */
    public BenchmarkResult getResult(final ResultType resultType) {
        for (final BenchmarkResult result : getResults()) {
            if (result.getResultType() == resultType) {
                return result;
            }
        }
        return null;
    }

    /**
     * Requires both the type and the pass index to match; returns null when nothing matches.
     */
    public BenchmarkResult getResult(final ResultType resultType, int pass) {
        for (final BenchmarkResult result : getResults()) {
            if (result.getResultType() == resultType && result.getPassIndex() == pass) {
                return result;
            }
        }
        return null;
    }

    /**
     * Calls equals on the argument, so a null type throws; returns null when the set is absent,
     * unlike getWorkloadSet, which throws.
     */
    public WorkloadSet getSet(final WorkloadSetType type) {
        for (final WorkloadSet workloadSet : getSets()) {
            if (type.equals(workloadSet.getType())) {
                return workloadSet;
            }
        }
        return null;
    }

    /**
     * True only when a DEFAULT_SETTINGS item exists and its value is exactly "1"; a missing item
     * gives false.
     */
    @JsonIgnore
    public boolean isDefaultSettings() {
        InfoItem item = getApplicationInfo().getInfoItem(InfoItemType.DEFAULT_SETTINGS);
        return item == null ? false : item.getValue().equals("1");
    }

    /**
     * A missing APPLICATION_VERSION item yields Version("0") rather than null.
     */
    @JsonIgnore
    public Version getProductVersion() {
        InfoItem item = getApplicationInfo().getInfoItem(InfoItemType.APPLICATION_VERSION);
        return item == null ? new Version("0") : new Version(item.getValue());
    }

    @JsonIgnore
    public void setProductVersion(Version productVersion) {
        // Replaces any existing APPLICATION_VERSION item through setInfo.
        getApplicationInfo().setInfo(new InfoItemImpl(InfoItemType.APPLICATION_VERSION, productVersion.toString()));
    }

    @JsonIgnore
    public ImmutableList<InfoItem> getInfoItems() {
        // Yields null, not an empty list, when there is no application info.
        return getApplicationInfo() != null ? getApplicationInfo().getInfoItems() : null;
    }

    @JsonIgnore
    public ImmutableList<FileInfoItem> getFileInfoItems() {
        return getApplicationInfo() != null ? getApplicationInfo().getFileInfoItems() : null;
    }

    @JsonIgnore
    public String getRegistrationKey() {
        // A missing UPGRADE_KEY item gives an empty string rather than null.
        InfoItem infoItem = getApplicationInfo().getInfoItem(InfoItemType.UPGRADE_KEY);
        return infoItem != null ? infoItem.getValue() : "";
    }

    /**
     * Matches by equal workload type, not by identity, so it returns the index of the first
     * workload of that type; throws when no workload matches.
     */
    public int getIndex(Workload workload) {
        ImmutableList<Workload> allWorkloads = getAllWorkloads();
        for (int i = 0; i < allWorkloads.size(); i++) {
            Workload wl = allWorkloads.get(i);
            if (wl.getType().equals(workload.getType())) {
                return i;
            }
        }
        throw new IllegalArgumentException("Workload " + workload.getType().getName() + "not found in context");
    }

    /**
     * Returns null for a negative index or one at or past the workload count.
     */
    public Workload findByIndex(int index) {
        ImmutableList<Workload> allWorkloads = getAllWorkloads();
        if (index >= 0 && index < allWorkloads.size()) {
            return allWorkloads.get(index);
        } else {
            return null;
        }
    }

    /**
     * Finds the old workload by flat index, then swaps it out by identity inside each set that
     * contains it, updating those sets in place. An out-of-range index gives null, and no set
     * contains null, so nothing changes.
     */
    public void replaceWorkload(int index, Workload newWorkload) {
        Workload oldWorkload = findByIndex(index);
        for (WorkloadSet set : getSets()) {
            if (set.getWorkloads().contains(oldWorkload)) {
                ImmutableList.Builder<Workload> builder = ImmutableList.builder();
                for (Workload workload : set.getWorkloads()) {
                    if (workload == oldWorkload) {
                        builder.add(newWorkload);
                    } else {
                        builder.add(workload);
                    }
                }
                set.setWorkloads(builder.build());
            }
        }
    }

    /**
     * Throwing variant of getSet that compares types by identity.
     */
    public WorkloadSet getWorkloadSet(final WorkloadSetType type) {
        for (final WorkloadSet workloadSet : getSets()) {
            if (workloadSet.getType() == type) {
                return workloadSet;
            }
        }
        throw new IllegalArgumentException("Model does not contain workload set " + type);
    }

    /**
     * Same identity match as getWorkloadSet, answering presence without throwing.
     */
    public boolean hasWorkloadSet(final WorkloadSetType type) {
        for (final WorkloadSet workloadSet : getSets()) {
            if (workloadSet.getType() == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks only at the product, results, sets and local settings; info items, run errors and the
     * execution state do not count.
     */
    public boolean isEmpty() {
        return product == Product.UNKNOWN && results.isEmpty() && sets.isEmpty() && getLocalSettings().isEmpty();
    }

    @Override
    public int hashCode() {
        // Covers the same eight fields that equals compares, leaving out installed workloads and
        // run errors, so equal states hash alike.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((applicationInfo == null) ? 0 : applicationInfo.hashCode());
        result = prime * result + ((benchmarkTestInfoItems == null) ? 0 : benchmarkTestInfoItems.hashCode());
        result = prime * result + ((product == null) ? 0 : product.hashCode());
        result = prime * result + ((results == null) ? 0 : results.hashCode());
        result = prime * result + ((sets == null) ? 0 : sets.hashCode());
        result = prime * result + ((getLocalSettings() == null) ? 0 : getLocalSettings().hashCode());
        result = prime * result + ((selectedWorkloadSetTypes == null) ? 0 : selectedWorkloadSetTypes.hashCode());
        result = prime * result + (getBmRunExecutionState() != null ? getBmRunExecutionState().hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Compares exact classes, so an instance of a subclass never equals a plain
        // BenchmarkRunState.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final BenchmarkRunState other = (BenchmarkRunState) obj;
        if (applicationInfo == null) {
            if (other.applicationInfo != null) {
                return false;
            }
        } else if (!applicationInfo.equals(other.applicationInfo)) {
            return false;
        }
        if (benchmarkTestInfoItems == null) {
            if (other.benchmarkTestInfoItems != null) {
                return false;
            }
        } else if (!benchmarkTestInfoItems.equals(other.benchmarkTestInfoItems)) {
            return false;
        }
        if (product != other.product) {
            return false;
        }
        if (results == null) {
            if (other.results != null) {
                return false;
            }
        } else if (!results.equals(other.results)) {
            return false;
        }
        if (sets == null) {
            if (other.sets != null) {
                return false;
            }
        } else if (!sets.equals(other.sets)) {
            return false;
        }
        if (getBmRunExecutionState() == null) {
            if (other.getBmRunExecutionState() != null) {
                return false;
            }
        } else if (!getBmRunExecutionState().equals(other.getBmRunExecutionState())) {
            return false;
        }
        if (getLocalSettings() == null) {
            if (other.getLocalSettings() != null) {
                return false;
            }
        } else if (!getLocalSettings().equals(other.getLocalSettings())) {
            return false;
        }
        if (selectedWorkloadSetTypes == null) {
            if (other.selectedWorkloadSetTypes != null) {
                return false;
            }
        } else if (!selectedWorkloadSetTypes.equals(other.selectedWorkloadSetTypes)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Settings, sets and results are shown as counts rather than contents.
        return MoreObjects.toStringHelper(this)
                .add("product", product.getShortName())
                .add("testInfo", benchmarkTestInfoItems)
                .add("executionState", bmRunExecutionState)
                .add("installedWorkloads", installedWorkloads)
                .add("selectedWorkloadSetTypes", selectedWorkloadSetTypes)
                .add("settings", StringUtils.countOrNull(getLocalSettings()))
                .add("sets", StringUtils.countOrNull(sets))
                .add("results", StringUtils.countOrNull(results))
                .add("applicationInfo", StringUtils.nullOrToString(applicationInfo))
                .toString();
    }

    /**
     * True as soon as any workload's type reports itself custom.
     */
    public boolean isCustom() {
        for (Workload workload : getAllWorkloads()) {
            if (workload.getType().isCustom()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any result of any workload, in any pass, has status ERROR or CANCEL.
     */
    public boolean benchmarkWasCancelled() {
        for (final Workload wl : getAllWorkloads()) {
            for (WorkloadResult res : wl.getResults()) {
                if (res.getStatus() == Status.ERROR || res.getStatus() == Status.CANCEL) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Requires the set and a workload of that type to exist, because getSet returns null rather
     * than throwing.
     */
    public WorkloadResult getFirstWorkloadResult(WorkloadSetType workloadSetType, WorkloadType workloadType) {
        return getSet(workloadSetType).getWorkloadByType(workloadType).getFirstResult();
    }

    /*
     * Collects the benchmark-level scores plus the scores of compound workload
     * results, each with the typed primary results of its workload as sub-scores.
     */
    @JsonIgnore
    @Deprecated
    public ImmutableMap<ResultType, Score> getScoresPcm8Legacy() {
        // ImmutableMap.Builder throws on build when a key repeats, so a compound score sharing a
        // ResultType with a benchmark-level result makes this fail.
        ImmutableMap.Builder<ResultType, Score> builder = ImmutableMap.builder();

        // benchmark-level results
        builder.putAll(getScoresForPassIndex(-1));

        for (Workload workload : getAllWorkloads()) {
            CompoundResult compoundResult = workload.getCompoundResult();
            if (compoundResult instanceof CompoundResultTypeImpl) {
                // Sub-scores are added to the score of the clone; the cast below works only if
                // getAsScore returns a CompoundResultTypeImpl.
                Score compoundScore = compoundResult.clone().getAsScore();
                builder.put(compoundScore.getScoreKey(), compoundScore);

                /*
                 * For Compound Results, populate the subScores too.
                 * 
                 * Note that this code uses the internal Score implementations
                 * instead of the tags (interfaces).
                 */

                WorkloadResultItem subItem;

                ImmutableList<WorkloadResult> workloadResults = workload.getResults();
                for (WorkloadResult workloadResult : workloadResults) {
                    subItem = workloadResult.getPrimaryResultItem();
                    // Only typed primary items become sub-scores; other primary items are skipped.
                    if (subItem instanceof TypedWorkloadResultItem) {
                        Score subScore = subItem.getAsScore();
                        ((CompoundResultTypeImpl) compoundScore).addSubScore(subScore);
                    }
                }
            }
        }

        return builder.build();
    }

    @JsonIgnore
    public ImmutableMap<ResultType, Score> getScoresForPassIndex(int passIndex) {
        ImmutableMap.Builder<ResultType, Score> builder = ImmutableMap.builder();

        ImmutableList<BenchmarkResult> benchmarkResults = getResults();
        for (BenchmarkResult benchmarkResult : benchmarkResults) {
            if (benchmarkResult.getPassIndex() == passIndex) {
                builder.put(benchmarkResult.getResultType(), benchmarkResult);
            }
        }

        // pass index -1 selects only the benchmark-level results
        if (passIndex == -1) {
            return builder.build();
        }

        for (Workload workload : getAllWorkloads()) {
            // Workloads with no result for this pass add nothing.
            WorkloadResult workloadResult = workload.findResultForPassIndex(passIndex);
            if (workloadResult != null) {
                WorkloadResultItem primaryResultItem = workloadResult.getPrimaryResultItem();
                // populate the primary result item
                if (primaryResultItem != null && primaryResultItem.getResultType() != ResultType.UNKNOWN) {
                    Score score = primaryResultItem.getAsScore();
                    builder.put(primaryResultItem.getResultType(), score);
                }

                // also populate any secondary result items
                for (WorkloadResultItem secondaryResultItem : workloadResult.getSecondaryResultItems()) {
                    // Custom secondary items are excluded; all other secondary items are added
                    // under their own result type.
                    if (!(secondaryResultItem instanceof CustomWorkloadResultItem)) {
                        Score score = secondaryResultItem.getAsScore();
                        builder.put(secondaryResultItem.getResultType(), score);
                    }
                }
            }
        }

        return builder.build();
    }

    /**
     * Maps each workload's primary result type to the OpenCL device read from its OPENCL_DEVICE
     * output in that pass. Workloads with no result, a null or UNKNOWN primary item, or no such
     * output are left out.
     */
    public ImmutableMap<ResultType, OpenclDeviceId> getOpenclDeviceUseForPass(int passIndex) {
        ImmutableMap.Builder<ResultType, OpenclDeviceId> builder = ImmutableMap.builder();

        for (Workload workload : getAllWorkloads()) {
            WorkloadResult workloadResult = workload.findResultForPassIndex(passIndex);
            if (workloadResult != null) {
                WorkloadResultItem primaryResultItem = workloadResult.getPrimaryResultItem();
                if (primaryResultItem != null) {
                    if (primaryResultItem.getResultType() != ResultType.UNKNOWN) {
                        WorkloadOutput workloadOutput = workloadResult.findOutput(OutputItemType.OPENCL_DEVICE);
                        if (workloadOutput != null) {
                            OpenclDeviceId openclDevice = new OpenclDeviceId(workloadOutput.getValue());
                            builder.put(primaryResultItem.getResultType(), openclDevice);
                        }
                    }
                }
            }
        }

        return builder.build();
    }

    public void setInstalledWorkloads(ImmutableSet<InstalledWorkload> installedWorkloads) {
        this.installedWorkloads = installedWorkloads;
    }

    public ImmutableSet<InstalledWorkload> getInstalledWorkloads() {
        return installedWorkloads;
    }

    /**
     * The run count is the execution state's looping counter.
     */
    public int getRunCount() {
        BmRunExecutionState executionState = getBmRunExecutionState();
        return executionState.getLoopingCounter();
    }

    public BmRunExecutionFsmState getFsmState() {
        return bmRunExecutionState.getFsmState();
    }

    public BmRunExecutionState getBmRunExecutionState() {
        return bmRunExecutionState;
    }

    public void setBmRunExecutionState(BmRunExecutionState newBmRunExecutionState) {
        this.bmRunExecutionState = newBmRunExecutionState;
    }

    /**
     * Needs a valid current workload index: findByIndex returns null otherwise and addResult
     * cannot be called. For example, looping counter 2 and workload index 3 add the result, tagged
     * pass 2, to the fourth workload in flat order.
     */
    public void integrateCurrentWorkloadResult(WorkloadResult currentWorkloadResult) {
        BmRunExecutionState executionState = getBmRunExecutionState();
        int runIndex = executionState.getLoopingCounter();
        int workloadIndex = executionState.getCurrentWorkloadIndex();

        Workload workload = findByIndex(workloadIndex);
        // The pass index is set before the result is added, so that findResultForPassIndex can
        // later find it under this run.
        currentWorkloadResult.setPassIndex(runIndex);
        workload.addResult(currentWorkloadResult);
    }

    public ImmutableList<BenchmarkRunError> getRunErrors() {
        return runErrors;
    }

    public void setRunErrors(ImmutableList<BenchmarkRunError> runErrors) {
        this.runErrors = runErrors;
    }

    public BenchmarkRunError findCancelError() {
        return RunErrorUtil.findCancelError(runErrors);
    }

    public BenchmarkRunError findSingleError() {
        return RunErrorUtil.findSingleError(runErrors);
    }

    public void addRunError(BenchmarkRunError runError) {
        // Appends, keeping errors in the order they occurred.
        runErrors = ImmutableList.<BenchmarkRunError>builder().addAll(runErrors).add(runError).build();
    }

    @JsonIgnore
    public ImmutableSet<TestAndPresetType> getSelectedTestAndPresetTypes() {
        // Keeps only tests whose run type is selected to run, in newest-first info-item order,
        // with repeats collapsed by the set.
        ImmutableSet.Builder<TestAndPresetType> builder = ImmutableSet.builder();
        for (BenchmarkTestInfoItem bmTestInfoItem : getBenchmarkTestInfoItems()) {
            if (bmTestInfoItem.getTestRunType().isSelectedToRun()) {
                builder.add(bmTestInfoItem.getTestAndPresetType());
            }
        }
        return builder.build();
    }

    @JsonIgnore
    public ImmutableSet<BenchmarkTestFamily> getBenchmarkTestFamilies() {
        // Families are derived only from the selected tests, not from every info item.
        return BenchmarkTestFamilyUtil.getBenchmarkTestFamilies(getSelectedTestAndPresetTypes());
    }
}
