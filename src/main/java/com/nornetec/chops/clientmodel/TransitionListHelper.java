/*
 * Answers questions about an ordered list of state transitions: the first and last transition, the
 * overall state at either end, the install state of one DLC, and the runs of distinct states over
 * time. Each ChopsTransition has a previous and a new state. The previous state of the first
 * transition is the starting point, and the new state of the last transition is the current one.
 * The list is stored as given and never changed, so the queries may be called in any order and
 * always read the same data. When the list is empty, the end-point queries fall back to
 * ChopsTransition.EMPTY.
 */
package com.nornetec.chops.clientmodel;

import com.nornetec.chops.values.ChopsDlcToProductBindingKey;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;

/**
 * Helper for analyzing the list of DLC state transitions (getting the final overall state, the last state of
 * a single DLC or all intermediate states, etc.)
 */
public class TransitionListHelper {

    private final ImmutableList<ChopsTransition> transitions;

    public TransitionListHelper(ImmutableList<ChopsTransition> transitions) {
        this.transitions = transitions;
    }

    /**
     * Returns ChopsTransition.EMPTY when the list is empty, so callers get a value instead of an
     * IndexOutOfBoundsException.
     */
    public ChopsTransition getLastTransition() {
        return transitions.size() > 0
                ? transitions.get(transitions.size() - 1)
                : ChopsTransition.EMPTY;
    }

    public ChopsTransition getFirstTransition() {
        return transitions.size() > 0
                ? transitions.get(0)
                : ChopsTransition.EMPTY;
    }

    public OverallState getFirstOverallState() {
        return getFirstTransition().getPrevState().getOverallState();
    }

    public OverallState getLatestOverallState() {
        return getLastTransition().getNewState().getOverallState();
    }

    /**
     * Collapses runs of equal overall states, comparing each transition's own getOverallState().
     * For example, a start of A followed by transitions with A, A, B, B, A gives [A, B, A].
     */
    public ImmutableList<OverallState> getChangedOverallStates() {
        ImmutableList.Builder<OverallState> builder = new ImmutableList.Builder<>();

        // First state is always "changed". Unless it's UNKNOWN.
        OverallState prev = getFirstOverallState();
        // An UNKNOWN start is left out of the result but still kept as prev, so leading UNKNOWN
        // transitions are skipped too. For example, a start of UNKNOWN followed by UNKNOWN, B
        // gives [B].
        if (prev != OverallState.UNKNOWN) builder.add(prev);

        // Then add to result list all states that differ from previous state
        for (ChopsTransition transition : transitions) {
            if (prev != transition.getOverallState()) {
                prev = transition.getOverallState();
                builder.add(prev);
            }
        }

        return builder.build();
    }

    /**
     * Uses the same run-collapsing for one DLC, read from each transition's own map. A transition
     * whose map lacks the key is skipped and does not count as a change. For example, a start of
     * INSTALL_AVAILABLE followed by INSTALLING, absent, INSTALLING, INSTALLED gives
     * [INSTALL_AVAILABLE, INSTALLING, INSTALLED].
     */
    public ImmutableList<InstallState> getChangedDlcInstallStates(ChopsDlcToProductBindingKey dlcBindingKey) {
        ImmutableList.Builder<InstallState> builder = new ImmutableList.Builder<>();

        // Add the first, to be added in any case.
        InstallState prev = getFirstDlcInstallState(dlcBindingKey);

        // First state is always "changed". Unless it's unknown
        if (prev != InstallState.UNKNOWN) builder.add(prev);

        // Then add to result list all states that differ from previous state
        for (ChopsTransition transition : transitions) {
            ImmutableMap<ChopsDlcToProductBindingKey, InstallState> dlcStateMap = transition.getDlcInstallStateMap();
            if (dlcStateMap.containsKey(dlcBindingKey) && prev != dlcStateMap.get(dlcBindingKey)) {
                prev = dlcStateMap.get(dlcBindingKey);
                builder.add(prev);
            }
        }
        return builder.build();
    }

    /**
     * Takes the previous state of the first transition that mentions the DLC, so a DLC that first
     * appears later starts from there. Returns UNKNOWN if no previous state contains the key.
     */
    private InstallState getFirstDlcInstallState(ChopsDlcToProductBindingKey dlcBindingKey) {
        for (ChopsTransition transition : transitions) {
            ImmutableMap<ChopsDlcToProductBindingKey, InstallState> dlcStateMap
                    = transition.getPrevState().getDlcInstallStateMap();
            if (dlcStateMap.containsKey(dlcBindingKey)) {
                return dlcStateMap.get(dlcBindingKey);
            }
        }
        return InstallState.UNKNOWN;
    }


    public InstallState getInstallStateForDlc(String dlcName) {
        return getInstallStateForDlc(new ChopsDlcToProductBindingKey(dlcName));
    }

    public InstallState getInstallStateForDlc(ChopsDlcToProductBindingKey dlcBindingKey) {
        // Reads the new state of the last transition, so with an empty list the answer comes from
        // ChopsTransition.EMPTY.
        return getLastTransition().getNewState().getDlcInstallState(dlcBindingKey);
    }

    public ImmutableList<InstallState> getActualDlcStateTransitions(String dlcName) {
        return getChangedDlcInstallStates(new ChopsDlcToProductBindingKey(dlcName));
    }

    /**
     * Collects new states from the first transition whose overall state equals from, up to and
     * including the first one equal to to; this can be that same transition. If from never occurs,
     * the result is empty. If to never occurs, the result runs to the end of the list.
     */
    public ImmutableList<ChopsState> getStatesFrom(OverallState from, OverallState to) {
        ImmutableList.Builder<ChopsState> builder = new ImmutableList.Builder<>();
        boolean started = false;
        for (ChopsTransition transition : transitions) {
            if (transition.getOverallState() == from) started = true;
            if (! started) continue;
            builder.add(transition.getNewState());
            if (transition.getOverallState() == to) break;
        }
        return builder.build();
    }

    public ImmutableList<ChopsTransition> getTransitions() {
        return transitions;
    }

    public ImmutableMap<ChopsDlcToProductBindingKey, InstallState> getLatestDlcStateMap() {
        return getLastTransition().getNewState().getDlcInstallStateMap();
    }

    public ImmutableMultimap<ChopsDlcToProductBindingKey, ChopsDlcToProductBindingKey> getLatestChainedDlcParentMap() {
        return getLastTransition().getNewState().getChainedDlcParentMap();
    }

    @Override
    public String toString() {
        StringBuffer s = new StringBuffer("Transitions:{\n");
        for (ChopsTransition transition : transitions) {
            s.append(transition.toString());
            s.append("\n");
        }
        s.append("}");
        return s.toString();
    }
}
