/*
 * Records one DLC's install status for the UI: its definition, install state, error, tests, known
 * problems and download progress. ProductState.replaceDlcStateFor swaps a new instance into its
 * list by binding key. Jackson writes the getters in alphabetical order and skips the ones marked
 * JsonIgnore.
 */
package com.nornetec.booga.productstate;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.nornetec.arielle.productdb.DlcDefinition;
import com.nornetec.arielle.productdb.DlcFlag;
import com.nornetec.arielle.util.FormatUtil;
import com.nornetec.chops.clientmodel.InstallState;
import com.nornetec.chops.progress.Progress;
import com.nornetec.chops.progress.SimpleProgress;
import com.nornetec.chops.values.ChopsDlcToProductBindingKey;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Every apply*Transition returns a new instance and copies all other fields. Hold the result,
 * because the old instance never changes, except for the known problems added to it.
 */
@JsonPropertyOrder(alphabetic = true)
public class DlcInstallState {

    // this is essentially just a wrapper for a bunch of tests

    //The dlc this state is about.
    private final DlcDefinition dlcDefinition;

    // Current install state of the DLC. Starts as NOT_DISCOVERED.
    private final InstallState installState;

    // In case of error, the error message.
    @Nullable
    private final String error;

    // All tests that belong to this DLC.
    private final ImmutableList<BenchmarkTestState> tests;

    // Problems of this DLC. Each instance holds its own copy.
    private final Set<KnownProblem> knownProblems;

    // Starts as SimpleProgress.ZERO.
    @Nonnull
    private final Progress progress;

    public DlcInstallState(@Nonnull final DlcDefinition dlcDefinition,
                           @Nonnull final ImmutableList<BenchmarkTestState> tests) {
        // A new state has no error, no known problems and zero progress.
        this(dlcDefinition, InstallState.NOT_DISCOVERED, null, tests,
                ImmutableSet.<KnownProblem>of(), SimpleProgress.ZERO);
    }

    private DlcInstallState(@Nonnull final DlcDefinition dlcDefinition, @Nonnull final InstallState installState,
                            @Nullable final String error,
                            @Nonnull final ImmutableList<BenchmarkTestState> tests,
                            @Nonnull final Set<KnownProblem> knownProblems,
                            @Nonnull final Progress progress) {
        this.dlcDefinition = dlcDefinition;
        this.installState = installState;
        this.error = error;
        this.tests = tests;
        // Because the set is copied, a problem added after a transition stays on the instance it
        // was added to, and the derived instance keeps the snapshot it got.
        this.knownProblems = new HashSet<>(knownProblems);
        this.progress = progress;
    }

    public DlcInstallState applyInstallStateTransition(InstallState newState) {
        // The error, tests, known problems and progress carry over unchanged, so moving to a new
        // install state does not clear an old error.
        return new DlcInstallState(this.dlcDefinition, newState, this.error, this.tests, this.knownProblems, this.progress);
    }

    /**
     * Passing null clears the error.
     */
    public DlcInstallState applyErrorTransition(@Nullable String newError) {
        return new DlcInstallState(this.dlcDefinition, this.installState, newError, this.tests, this.knownProblems, this.progress);
    }

    public DlcInstallState applyProgressTransition(@Nonnull Progress newProgress) {
        return new DlcInstallState(this.dlcDefinition, this.installState, this.error, this.tests, this.knownProblems, newProgress);
    }

    public String getDlcName() {
        return dlcDefinition.getDlcName();
    }

    /**
     * getDlcState and getInstallState return the same value; only getDlcState appears in JSON, as
     * dlcState.
     */
    public InstallState getDlcState() {
        return installState;
    }

    /**
     * The hidden flag comes from the DLC definition's flags, not from the flags of its tests.
     */
    public boolean isHidden() {
        return dlcDefinition.getFlags().contains(DlcFlag.HIDDEN);
    }

    public ImmutableList<BenchmarkTestState> getTests() {
        return tests;
    }

    public int getProgress() {
        return progress.getPercentage();
    }

    public double getEstimate() {
        return progress.getSecondsRemaining();
    }

    /**
     * Converts bytes per second to MiB per second and formats the result to one decimal before
     * parsing it back, so 1572864 B/s becomes 1.5.
     */
    public double getCurrentSpeed() {
        return Double.valueOf(FormatUtil.to1DecimalString(progress.getEstimatedBytesPerSecond() / 1024. / 1024.));
    }

    @JsonIgnore
    public InstallState getInstallState() {
        return this.installState;
    }

    @Nullable
    @JsonIgnore
    public String getError() {
        return this.error;
    }

    @JsonIgnore
    public Progress getProgressObject() {
        return this.progress;
    }

    @JsonIgnore
    public ChopsDlcToProductBindingKey getChopsDlcToProductBindingKey() {
        // A new key is built from the DLC name on each call; ProductState compares these keys with
        // equals to find the entry to replace.
        return new ChopsDlcToProductBindingKey(this.getDlcName());
    }

    @JsonIgnore
    public void addKnownProblem(KnownProblem problem) {
        // Changes this instance in place, unlike the transition methods.
        this.knownProblems.add(problem);
    }

    @JsonIgnore
    public Set<KnownProblem> getKnownProblems() {
        // Returns the live set, so changes made through it affect this instance.
        return this.knownProblems;
    }

}
