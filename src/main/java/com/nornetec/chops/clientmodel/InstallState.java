package com.nornetec.chops.clientmodel;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.Arrays;

public enum InstallState {
    NOT_DISCOVERED,
    INSTALLED(true),
    INSTALLED_CHAINED(true),
    UPDATING,
    INSTALLING,
    INSTALLING_CHAINED,
    INSTALL_AVAILABLE(true),
    INSTALL_AVAILABLE_CHAINED(true),
    UPDATE_REQUIRED(true),
    UPDATE_REQUIRED_CHAINED(true),
    IDLE(true),
    NOT_AVAILABLE(true),
    UNINSTALL_REQUESTED,
    UNINSTALLING,
    UNINSTALLING_CHAINED,
    ERROR(true),
    UNKNOWN;

    /**
     * This must stay above IDLE_STATES, which is built from it. Java rejects a forward reference
     * to a later static field.
     */
    private static final ImmutableSet<InstallState> ALL_STATES = Sets.immutableEnumSet(Arrays.asList(values()));

    private static final ImmutableSet<InstallState> INSTALLING_STATES =
            Sets.immutableEnumSet(UPDATING, INSTALLING, INSTALLING_CHAINED);

    private static final ImmutableSet<InstallState> UNINSTALLING_STATES =
            Sets.immutableEnumSet(UNINSTALL_REQUESTED, UNINSTALLING, UNINSTALLING_CHAINED);

    private static final ImmutableSet<InstallState> WORKING_STATES =
            Sets.immutableEnumSet(Sets.union(INSTALLING_STATES, UNINSTALLING_STATES));

    /**
     * Only these two states count as updateable. isUpdateable() is false for every other state.
     */
    private static final ImmutableSet<InstallState> UPDATEABLE_STATES =
            Sets.immutableEnumSet( INSTALL_AVAILABLE, UPDATE_REQUIRED);

    /**
     * This holds every state that is not working, so NOT_DISCOVERED and UNKNOWN are idle even
     * though neither is terminal.
     */
    public static final ImmutableSet<InstallState> IDLE_STATES =
            Sets.immutableEnumSet(Sets.difference(ALL_STATES, WORKING_STATES));

    private final boolean terminalState;

    /**
     * States declared without an argument are non-terminal.
     */
    InstallState() {
        this(false);
    }

    InstallState(boolean terminalState) {
        this.terminalState = terminalState;
    }

    /**
     * Terminal states can only be last reported state from the corresponding command.
     * For "idle", non-terminal states the value is "false"
     * @return boolean isTerminal
     */
    public boolean isTerminalState() {
        return terminalState;
    }

    /**
     * Initial state is only used before the initial transition to first discovered state
     */
    public boolean isInitialState() {
        return this == NOT_DISCOVERED;
    }

    /**
     * Is (DLC) state one of the states which indicates that some operation (that is started by the client) is
     * currently in process.
     */
    public boolean isWorking() {
        return WORKING_STATES.contains(this);
    }

    /**
     * <code>isIdle()</code> is the opposite of <code>isWorking()</code>
     */
    public boolean isIdle() {
        return ! isWorking();
    }


    /**
     * Are any of the DLC states one of the states which indicates that some operation (that is started by the
     * client) is currently in process.
     */
    public static boolean isWorking(Iterable<InstallState> values) {
        // An empty iterable gives false. Once a working state is found, the || skips isWorking()
        // on the rest, but the loop still runs to the end.
        boolean isWorking = false;
        for (InstallState value : values) {
            isWorking = isWorking || value.isWorking();
        }
        return isWorking;
    }

    public boolean isUpdateable() {
        return UPDATEABLE_STATES.contains(this);
    }

    public boolean isInstalled() {
        return this == INSTALLED_CHAINED || this == INSTALLED ;
    }


    public boolean isInstalling() {
        return INSTALLING_STATES.contains(this);
    }

    public boolean isUninstalling() {
        return UNINSTALLING_STATES.contains(this);
    }

    public DlcCommand getCorrespondingCommand() {
        // UPDATING maps to INSTALL because it is one of INSTALLING_STATES. UNINSTALL_REQUESTED
        // maps to UNINSTALL.
        return isInstalling()
                ? DlcCommand.INSTALL
                : (isUninstalling() ? DlcCommand.UNINSTALL : DlcCommand.UNKNOWN);
    }
}
