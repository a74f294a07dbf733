package com.nornetec.chops.clientmodel;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

/**
 * States of the overall chops client machine. The names are shown to the web UI.
 */
public enum OverallState {
    UNKNOWN,
    DISCOVERY_NOT_DONE,
    START_DISCOVERY,
    DISCOVERY_ABOUT_TO_START,
    DISCOVERING,
    DISCOVERY_INSTALLED_CHECKED,
    DISCOVERY_SUCCESS,
    DISCOVERY_FAILED,
    IDLE_DISCOVERY_DONE,
    WORKING_ON_DLCS,
    CANCELING_DISCOVERY,
    CANCELING_DLC_WORK,
    CHOPS_BROKEN_CANCELING,
    CHOPS_BROKEN_IDLE;

    /**
     * The states of a running discovery, which a CANCEL moves to CANCELING_DISCOVERY. The idle,
     * DLC-work and broken states handle CANCEL on their own and must stay out of this set.
     */
    public static final ImmutableSet<OverallState> DISCOVERY_STATES = Sets.immutableEnumSet(
        START_DISCOVERY, DISCOVERY_ABOUT_TO_START, DISCOVERING, DISCOVERY_INSTALLED_CHECKED,
        DISCOVERY_SUCCESS, DISCOVERY_FAILED, CANCELING_DISCOVERY);

    private static final ImmutableSet<OverallState> IDLE_STATES = Sets.immutableEnumSet(
        UNKNOWN, DISCOVERY_NOT_DONE, IDLE_DISCOVERY_DONE, CHOPS_BROKEN_IDLE);

    private static final ImmutableSet<OverallState> DISCOVERY_DONE_STATES = Sets.immutableEnumSet(
        IDLE_DISCOVERY_DONE, WORKING_ON_DLCS, CANCELING_DLC_WORK);

    public boolean isBroken() {
        return this == CHOPS_BROKEN_CANCELING || this == CHOPS_BROKEN_IDLE;
    }

    public boolean isIdle() {
        return IDLE_STATES.contains(this);
    }

    /**
     * Discovering, working on DLCs or canceling: the opposite of isIdle().
     */
    public boolean isWorking() {
        return !isIdle();
    }

    /**
     * Includes CANCELING_DLC_WORK, which ends only when the DLC work is over.
     */
    public boolean isWorkingOnDlcs() {
        return this == WORKING_ON_DLCS || this == CANCELING_DLC_WORK;
    }

    public boolean isDiscovering() {
        return DISCOVERY_STATES.contains(this);
    }

    public boolean isDiscoveryDone() {
        return DISCOVERY_DONE_STATES.contains(this);
    }

    public boolean isCanceling() {
        return this == CANCELING_DISCOVERY || this == CANCELING_DLC_WORK;
    }
}
