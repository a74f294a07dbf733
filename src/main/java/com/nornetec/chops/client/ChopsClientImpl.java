/*
 * Coordinates content installs by keeping one overall state machine plus one install state machine
 * per DLC binding key, all read and fired while holding this instance's monitor. Caller commands
 * and engine callbacks become triggers on these machines, and the machines call back into the
 * handler methods here, which start engine discovery, update or uninstall work, record results in
 * the shared mutable state and publish immutable state snapshots to listeners. Any exception or
 * unhandled trigger ends in the CHOPS_BROKE overall trigger. Batches of changes run through
 * groupTransitionEvents, which holds back per-transition publishing and then publishes at most one
 * snapshot.
 */
package com.nornetec.chops.client;

import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.productdb.DlcFlag;
import com.nornetec.chops.ChopsClient;
import com.nornetec.chops.clientmodel.ChopsClientConfig;
import com.nornetec.chops.clientmodel.ChopsClientFlags;
import com.nornetec.chops.clientmodel.ChopsStateImpl;
import com.nornetec.chops.clientmodel.ChopsStateListener;
import com.nornetec.chops.clientmodel.ChopsTrigger;
import com.nornetec.chops.clientmodel.DlcCommand;
import com.nornetec.chops.clientmodel.InstallState;
import com.nornetec.chops.clientmodel.OverallCommand;
import com.nornetec.chops.clientmodel.OverallState;
import com.nornetec.chops.engine.ChopsEngine;
import com.nornetec.chops.engine.DiscoveryCallback;
import com.nornetec.chops.engine.impl.ChopsEngineImpl;
import com.nornetec.chops.engine.impl.LockingUtil;
import com.nornetec.chops.enginemodel.DiscoveryResult;
import com.nornetec.chops.enginemodel.UpdateInfo;
import com.nornetec.chops.model.ChopsEventSource;
import com.nornetec.chops.progress.Progress;
import com.nornetec.chops.progress.SimpleProgress;
import com.nornetec.chops.progress.WeightedAverageProgress;
import com.nornetec.chops.types.ChopsEnvironment;
import com.nornetec.chops.values.ChopsDlcKey;
import com.nornetec.chops.values.ChopsDlcToProductBindingKey;
import com.github.oxo42.stateless4j.StateMachine;
import com.github.oxo42.stateless4j.delegates.Action;
import com.github.oxo42.stateless4j.transitions.Transition;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.GuardedBy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The state of the checks part consists of:
 * <ul>
 *   <li>Chops Client FSM
 *   <li>current discovery result
 *   <li>last state update (for displaying)
 *   <li>other housekeeping data like chops engine instance. Not state, but can only be reached through client.
 * </ul>
 */
public class ChopsClientImpl implements ChopsClient, ChopsOverallStateHandlers, ChopsDlcStateHandlers, EngineCallbackAggregation {

    private static final Logger log = LoggerFactory.getLogger(ChopsClientImpl.class);

    /**
     * Base data for generating events.
     */
    @GuardedBy("this")
    private final MutableChopsState mutableChopsState = new MutableChopsState();
    /**
     * Mapping is based on DLC beacuse checks does not track product state
     * (only a handle for dlc). All the calls invoke for install dlc. And user
     * does not have access to product machines.
     *
     * Explanation: You need to lock the statemachine because it is thread
     * unsafe, and you need to lock the dlcmachines map in order to protect from
     * deadlocks. This is necessary because the map contents must not change
     * while handling events in machine, making sure of that when modifying map
     * requires taking machine lock like normally.
     *
     */
    @GuardedBy("this")
    private ImmutableBiMap<ChopsDlcToProductBindingKey, StateMachine<InstallState, ChopsTrigger>>
    dlcMachines = ImmutableBiMap.of();

    /**
     * Suppresses sending transition events until the outermost.
     */
    @GuardedBy("this")
    private int sendTransitionEventsSupressed = 0;

    /**
     * Consulted only to turn some failure cases into log messages instead of CHOPS_BROKE, and to
     * choose the publisher's delivery thread.
     */
    @Nonnull
    private final ImmutableSet<ChopsClientFlags> clientFlags;

    /**
     * Built once in the constructor; used to start discovery, update and uninstall, and shut down
     * on a separate thread by shutdownEngine.
     */
    @GuardedBy("this")
    private final ChopsEngine chopsEngine;

    /**
     * Overall state machine for handling chops client overall state
     * (e.g. shutdown is overall state).
     *
     * GuardedBy synchronization for this.
     */
    @GuardedBy("this")
    private final StateMachine<OverallState, ChopsTrigger>  overallMachine;

    /** No synch needed; constant data at the moment. */
    @Nonnull
    private final ImmutableMap<ChopsDlcToProductBindingKey, ImmutableSet<DlcFlag>> dlcFlags;

    /**
     * Read only by isAutoinstallRequired to decide whether network installs are allowed.
     */
    private final ChopsEnvironment chopsEnvironment;

    /**
     * Listener registry shared with the publisher; add and remove go straight to it without taking
     * this monitor.
     */
    private final ChopsTransitionListeners chopsTransitionListeners;
    /**
     * Holds the last published snapshot, which getState returns and groupTransitionEvents compares
     * against.
     */
    private final ChopsTransitionPublisher chopsTransitionPublisher;

    /**
     *
     * @param config client configuration; its DLC install state map gives the initial state of each DLC.
     */
    public ChopsClientImpl(ChopsClientConfig config) {
        // Order matters: the overall machine and DLC machines must exist before buildChopsState
        // runs, so the publisher is created last with an initial snapshot of the configured
        // states.
        clientFlags = config.getClientFlags();
        chopsEngine =
            new ChopsEngineImpl(config.getEnv(),
                config.getChopsProductManifestKey(), config.getInstallDir(), config.getSideloadDir(),
                config.getTimeoutSeconds(), TimeUnit.SECONDS);

        // Passing this routes the machine's entry actions and unhandled-trigger reports to the
        // handler methods of this class.
        overallMachine = ChopsStateMachineFactory.getOverallMachine(this);

        // Finally, initialize dlc machines based on given pass in state.
        for (Map.Entry<ChopsDlcToProductBindingKey, InstallState> e : config.getDlcInstallStateMap().entrySet()) {
            // Keys come from a map, so each is registered once and registerDlc's duplicate check
            // cannot fail here.
            registerDlc(e.getKey() , e.getValue());
        }

        dlcFlags = config.getDlcFlags();
        chopsEnvironment = config.getEnv();

        chopsTransitionListeners = new ChopsTransitionListeners(config.getStateListeners());
        chopsTransitionPublisher =
            new ChopsTransitionPublisher(buildChopsState(),
                chopsTransitionListeners,
                clientFlags.contains(ChopsClientFlags.SEND_CHOPS_STATE_IN_SAME_THREAD));

    }


    /**
     * Copy-on-write: the map is never mutated, only replaced, so code that obtained the old map
     * keeps a consistent view. Registering an existing key throws IllegalArgumentException. For
     * example, with {A=m1}, registering B yields a new map {A=m1, B=m2} in insertion order.
     */
    private synchronized void registerDlc(ChopsDlcToProductBindingKey dlcKey, InstallState initialState) {
        // No atomicity with getting the machine so panic if dlc already exists.
        Preconditions.checkArgument(!dlcMachines.containsKey(dlcKey));

        StateMachine<InstallState, ChopsTrigger> newMachine = ChopsStateMachineFactory.getDlcMachine(dlcKey , this, initialState);

        ImmutableBiMap.Builder<ChopsDlcToProductBindingKey, StateMachine<InstallState, ChopsTrigger>> builder =
            new ImmutableBiMap.Builder<>();
        builder.putAll(dlcMachines);
        builder.put(dlcKey, newMachine);

        dlcMachines = builder.build();
    }

    /**
     * Rebuilds the map without the key, keeping the order of the others; an unregistered key
     * throws IllegalArgumentException.
     */
    private synchronized void deregisterDlc(ChopsDlcToProductBindingKey dlcKey) {
        // No atomicity with getting the machine so panic if dlc is not registered.
        Preconditions.checkArgument(dlcMachines.containsKey(dlcKey));

        ImmutableBiMap.Builder<ChopsDlcToProductBindingKey, StateMachine<InstallState, ChopsTrigger>> builder =
            new ImmutableBiMap.Builder<>();
        for (Map.Entry<ChopsDlcToProductBindingKey, StateMachine<InstallState, ChopsTrigger>> e : dlcMachines.entrySet()) {
            if (!e.getKey().equals(dlcKey)) {
                builder.put(e);
            }
        }
        dlcMachines = builder.build();
    }


    // --- ChopsOverallStateHandlers ---


    /**
     * This is the nuclear option, which is invoked when Chops engine works in
     * unintended ways.
     *
     * Just put all DLCs to not discovered, which forces engine to realize product
     * state when given new discovery result during discovery phase. So basically this
     * destroys the user experience by starting from scratch, but that should be the least
     * possible problem in situations where the FSMs in this client lose sync with the engine.
     *
     * TODO: It seems likely that there are states where this simply does not work. To really
     * make it work we'd have to track in which state Chops entered this state.
     */
    @Override
    public synchronized void onChopsBroken() {
        // Iterates a snapshot because deregisterDlc and registerDlc replace dlcMachines inside the
        // loop. Only machines whose state isWorking are recreated, and each recreated one moves to
        // the end of the map order; machines in other states stay untouched.
        for (Map.Entry<ChopsDlcToProductBindingKey, StateMachine<InstallState, ChopsTrigger>> e : ImmutableList.copyOf(dlcMachines.entrySet())) {
            ChopsDlcToProductBindingKey dlcBindingKey = e.getKey();
            StateMachine<InstallState, ChopsTrigger> oldMachine = e.getValue();
            if (oldMachine.getState().isWorking()) {
                // Recreate the dlc machine from scratch.
                deregisterDlc(dlcBindingKey);
                registerDlc(dlcBindingKey, InstallState.NOT_DISCOVERED);
            }
        }
    }


    @Override
    public synchronized void setDiscoveryResult(DiscoveryResult discoveryResult) {
        // Nobody else should have access to overallMachine and DiscoveryResult...
        // the only thing that is allowed to happen simultaneously is an entry event or action.
        mutableChopsState.setDiscoveryResult(discoveryResult);
    }


    /**
     * Fires IMMEDIATE on the overall machine; a failure escalates through fireOverallMachine.
     */
    @Override
    public synchronized void fireOverallAutomaticTransition() {
        fireOverallMachine(ChopsClientTrigger.IMMEDIATE);
    }

    @Override
    public synchronized void onOverallStateEntry(Transition<OverallState, ChopsTrigger> fsmTransition) {

        // Guava appends the two extra arguments to the message in brackets when the check fails.
        // Publishing afterwards still respects the suppression counter.
        Preconditions.checkArgument(fsmTransition.getDestination() == overallMachine.getState(),
            "Check event sanity. If this fails then something is changing state before this handler gets executed.",
                fsmTransition.getDestination(), overallMachine.getState());
        sendStateTransitionEvents();
    }

    /**
     * While any groupTransitionEvents call is active the counter is above zero and nothing is
     * sent; the outermost group publishes once when it finishes.
     */
    private synchronized void sendStateTransitionEvents() {
        if (sendTransitionEventsSupressed == 0) {
            ChopsStateImpl newState = buildChopsState();
            chopsTransitionPublisher.sendStateTransitionEvent(newState);
        }
    }


    // --- ChopsDlcHandlers ---
    @Override
    public synchronized void onEnterDlcNotDiscovered(ChopsDlcToProductBindingKey dlcKey) {
        // Re-feeds the stored discovery entry for this DLC, so the machine moves straight from
        // NOT_DISCOVERED to the state its update type selects; the DLC is registered first if it
        // is missing.
        UpdateInfo updateInfo = mutableChopsState.getDiscoveryResult().getUpdateInfo(dlcKey);
        log.info("Feeding fresh update info to FSM after uninstall. {}", updateInfo);
        fireDlcTriggerWithRegister(dlcKey, updateInfo.getUpdateType());
    }


    @Override
    public synchronized void onDlcStateEntry(
            final ChopsDlcToProductBindingKey dlcKey, Transition<InstallState, ChopsTrigger> fsmTransition) {
        // The sanity check compares the transition's destination with the machine's current state,
        // so it fails if another trigger has already moved the machine.
        StateMachine<InstallState, ChopsTrigger> dlcMachine = dlcMachines.get(dlcKey);
        Preconditions.checkArgument(fsmTransition.getDestination() == dlcMachine.getState(),
            "Check event sanity. If this fails then something is changing state before this handler gets executed.",
                fsmTransition.getDestination(), dlcMachine.getState());

        // A finished uninstall is written back into the discovery result so later re-discovery
        // handling sees the DLC as not installed.
        boolean wasUninstalled =
                fsmTransition.getSource().isUninstalling() && fsmTransition.getDestination() == InstallState.NOT_DISCOVERED;

        if (wasUninstalled) {
            mutableChopsState.getDiscoveryResult().setNotIntalled(dlcKey);
        }

        // Likewise a finished install marks the DLC installed in the discovery result.
        boolean wasInstalled =
            fsmTransition.getSource().isInstalling() && fsmTransition.getDestination().isInstalled();
        if (wasInstalled) {
            mutableChopsState.getDiscoveryResult().setInstalled(dlcKey);
        }

        // Aggregates every registered DLC's state to keep the overall machine in step:
        // START_DLC_WORK when some DLC works and the overall state does not, DLC_WORK_OVER in the
        // reverse case. For example, if A finishes installing and no other DLC is working while
        // the overall state is working on DLCs, DLC_WORK_OVER fires. The last branch publishes
        // directly because no overall trigger fires there.
        boolean isWorkingOnSomeDlc = InstallState.isWorking(getDlcStateMap().values());
        if (isWorkingOnSomeDlc && !overallMachine.getState().isWorkingOnDlcs()) {
            fireOverallMachine(ChopsClientTrigger.START_DLC_WORK);
        } else if (!isWorkingOnSomeDlc && overallMachine.getState().isWorkingOnDlcs()) {
            fireOverallMachine(ChopsClientTrigger.DLC_WORK_OVER);
        } else {
            sendStateTransitionEvents();
        }
    }


    /**
     * TODO: delete duplicate code in onUnhandledOverallTrigger and onUnhandledDlcTrigger.
     */
    @Override
    public synchronized void onUnhandledOverallTrigger(OverallState state, ChopsTrigger trigger) {
        // Once broken, further problems are only logged so the broken state is not re-entered.
        // Otherwise a command-sourced trigger is dropped when IGNORE_COMMANDS_IN_WRONG_STATE is
        // set, and anything else breaks the client.
        if (overallMachine.getState().isBroken()) {
            log.info("Chops already broken. Ignoring another problem "
                + "(unhandled trigger {}).", trigger);
        } else {

            if (clientFlags.contains(ChopsClientFlags.IGNORE_COMMANDS_IN_WRONG_STATE) && trigger.getEventSource().isCommand()) {
                log.info("Silently ignoring {} which can't be safely processed in current state {}. "
                    + "(Not fatal due to flag {})",
                    trigger, state, ChopsClientFlags.IGNORE_COMMANDS_IN_WRONG_STATE);
            } else {
                log.info("CHOPS_BROKE: UNHANDLED TRIGGER: ChopsClient state machine received {}, "
                        + "current state:{}", trigger, state);
                // The new exception is logged only to record the current stack trace; it is not
                // thrown.
                log.error("CHOPS_BROKE:", new RuntimeException());

                fireOverallMachine(ChopsClientTrigger.CHOPS_BROKE);
            }
        }
    }

    @Override
    public synchronized void onUnhandledDlcTrigger(ChopsDlcToProductBindingKey dlcKey, InstallState state, ChopsTrigger trigger) {
        // Same policy as the overall handler, applied to one DLC machine; a breakage is still
        // reported on the overall machine, not the DLC machine.
        if (overallMachine.getState().isBroken()) {
            log.info("Chops already broken. Ignoring another problem "
                + "(unhandled trigger {} on {}).", trigger, dlcKey);
        } else {

            if (clientFlags.contains(ChopsClientFlags.IGNORE_COMMANDS_IN_WRONG_STATE) && trigger.getEventSource().isCommand()) {
                log.info("Silently ignoring {} which can't be safely processed in current state {} {}. (Not fatal due to flag {})",
                    trigger, state, dlcKey, ChopsClientFlags.IGNORE_COMMANDS_IN_WRONG_STATE);
            } else {
                log.error("CHOPS_BROKE: UNHANDLED TRIGGER: DLC state machine {} received {}, "
                    + "current state:{}, {}", dlcKey, trigger, state);
                    log.error("CHOPS_BROKE:", new RuntimeException());

                fireOverallMachine(ChopsClientTrigger.CHOPS_BROKE);
            }
        }

    }

    // TODO: also a trigger failure from Chops State machine, putting it in CHOPSbroke state.


    // --- Engine Handlers ---

    @Override
    public synchronized void onInstallDlc(ChopsDlcToProductBindingKey dlcKey) {
        // Starts an engine update for only this DLC's target key, using the stored discovery
        // result; an exception from the engine call breaks the client instead of propagating.
        UpdateInfo updateInfo = mutableChopsState.getDiscoveryResult().getUpdateInfo(dlcKey);
        try {
            chopsEngine.startUpdate(
                mutableChopsState.getDiscoveryResult(),
                    ImmutableSet.of(updateInfo.getTargetDlcKey()), new EngineUpdateListener(this));
        } catch (Exception e) {
            log.error("Chops engine threw error while trying to start install on " + dlcKey, e);
            fireOverallMachine(ChopsClientTrigger.CHOPS_BROKE);
        }
    }

    @Override
    public synchronized void onUninstallDlc(ChopsDlcToProductBindingKey dlcKey) {
        // Mirrors onInstallDlc but starts an uninstall with an uninstall listener.
        UpdateInfo updateInfo = mutableChopsState.getDiscoveryResult().getUpdateInfo(dlcKey);
        try {
            chopsEngine.startUninstall(
                mutableChopsState.getDiscoveryResult(),
                    ImmutableSet.of(updateInfo.getTargetDlcKey()), new EngineUninstallListener(this));
        } catch (Exception e) {
            log.error("Chops engine threw error while trying to start uninstall on " + dlcKey, e);
            fireOverallMachine(ChopsClientTrigger.CHOPS_BROKE);
        }
    }

    @Override
    public synchronized void startDiscovery() {
        try {
            // The listener is given this instance; a start failure breaks the client.
            chopsEngine.startDiscovery(new EngineDiscoveryListener(this));
        } catch (Exception e) {
            log.error("Chops engine threw error while trying to start discovery phase", e);
            fireOverallMachine(ChopsClientTrigger.CHOPS_BROKE);
        }
    }

    @Override
    public synchronized void onSomeIdleState() {
        // Any lock still reported by LockingUtil on entering an idle state breaks the client,
        // unless IGNORE_ENGINE_LOCKS_ON_IDLE_TRANSITION turns it into a warning.
        boolean locks = LockingUtil.getCurrentLocks().size() > 0;
        if (clientFlags.contains(ChopsClientFlags.IGNORE_ENGINE_LOCKS_ON_IDLE_TRANSITION)) {
            if (locks) {
                log.warn("Chops Engine locks open when chops should be idle according to FSM. {}",
                    LockingUtil.getCurrentLocks());
            }
        } else {
            if (locks) {
                log.error("CHOPS_BROKE: Chops Engine locks open when chops should be idle according to FSM. {}",
                    LockingUtil.getCurrentLocks());

                fireOverallMachine(ChopsClientTrigger.CHOPS_BROKE);
            }
        }
        // Runs on every call, whether or not locks were found.
        chopsTransitionPublisher.shutdown();
    }



    @Override
    public synchronized void onIdleDiscoveredState() {
        // Autoinstalls each interesting DLC that qualifies; each INSTALL goes through
        // fireDlcTrigger, so its failure rules apply per DLC.
        for (ChopsDlcToProductBindingKey dlcBindingKey : mutableChopsState.getDiscoveryResult().getInterestingDlcs()) {
            if (isAutoinstallRequired(dlcBindingKey)) {
                log.info("Autoinstalling {}", mutableChopsState.getDiscoveryResult().getUpdateInfo(dlcBindingKey));
                fireCommand(dlcBindingKey, DlcCommand.INSTALL);
            }
        }
    }


    @Override
    public synchronized void processDiscoveryResult() {
        // Runs as one group so all DLC transitions caused by the discovery result publish a single
        // snapshot at the end.
        groupTransitionEvents(new Action() {
            @Override
            public void doIt() {
                ImmutableMap<ChopsDlcToProductBindingKey, UpdateInfo> updateInfos = mutableChopsState.getDiscoveryResult().getAllUpdateInfos();
                // Builder helps to check data integrity.
                ImmutableMap.Builder<ChopsDlcToProductBindingKey, Version> targetDlcVersions = new ImmutableMap.Builder<>();
                ImmutableMultimap<ChopsDlcToProductBindingKey, ChopsDlcToProductBindingKey> dlcParents =
                    mutableChopsState.getDiscoveryResult().getChainedDlcParentMap();

                log.info("Processing discovery results:\n{}\nchainedDlcParents:\n{}",
                    Joiner.on("\n").join(updateInfos.values()), dlcParents);

                // Each entry both records its target version and fires its update type on the DLC
                // machine, registering unseen DLCs as UNKNOWN first.
                for (Map.Entry<ChopsDlcToProductBindingKey, UpdateInfo> e : updateInfos.entrySet()) {
                    ChopsDlcToProductBindingKey dlcKey = e.getKey();
                    UpdateInfo updateInfo = e.getValue();
                    targetDlcVersions.put(dlcKey, updateInfo.getTargetDlcVersion());
                    fireDlcTriggerWithRegister(dlcKey , updateInfo.getUpdateType());
                }

                // Set after the loop; if the loop throws, the group handler breaks the client and
                // these two values keep their old contents.
                mutableChopsState.setDlcParents(dlcParents);
                mutableChopsState.setTargetDlcVersions(targetDlcVersions.build());
            }
        });
    }


    @Override
    public synchronized void onChopsCancel(Transition<OverallState, ChopsTrigger> transition) {
        // ENGINE_SHUTDOWN_OVER is requested only when the cancel started from an idle overall
        // state.
        shutdownEngine(transition.getSource().isIdle());
    }

    @Override
    public synchronized void onChopsBrokeCancel() {
        // After a breakage the shutdown-over trigger is always requested.
        shutdownEngine(true);
    }

    private synchronized void shutdownEngine(final boolean sendShutdownOverTrigger) {
        // Engine shutdown runs on its own thread so the caller, which holds this monitor, is not
        // blocked by it. The later fireOverallMachine call is synchronized, so it waits until the
        // monitor is free.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Let's hope this works, since the client has no way of knowing
                // if there's going to be more events.
                try {
                    // An exception here is logged and the shutdown-over trigger still fires when
                    // requested.
                    chopsEngine.shutdown();
                } catch (Exception e) {
                    log.error("Chops engine threw exception on shutdown", e);
                    // continue regardless
                }
                if (sendShutdownOverTrigger) {
                    fireOverallMachine(ChopsClientTrigger.ENGINE_SHUTDOWN_OVER);
                }
            }
        }, "chops-engine-shutdown");
        // A daemon thread does not keep the JVM alive if shutdown hangs.
        thread.setDaemon(true);
        thread.start();
    }

    // --- --- ---

    /**
     * @return the last state published to listeners.
     */
    @Override
    synchronized public ChopsStateImpl getState() {
        // Returns the publisher's stored snapshot rather than building a new one, so changes held
        // back inside a group are not visible yet.
        return chopsTransitionPublisher.getPrevChopsState();
    }


    private  synchronized InstallState getDlcState(ChopsDlcToProductBindingKey key) {
        // An unregistered key reports UNKNOWN rather than throwing.
        return dlcMachines.containsKey(key) ? dlcMachines.get(key).getState() : InstallState.UNKNOWN;
    }


    private synchronized ImmutableMap<ChopsDlcToProductBindingKey, InstallState> getDlcStateMap() {
        // Snapshot of every registered DLC's current state, in map order.
        ImmutableMap.Builder<ChopsDlcToProductBindingKey, InstallState> b
        = new ImmutableMap.Builder<>();

        for (Map.Entry<ChopsDlcToProductBindingKey, StateMachine<InstallState, ChopsTrigger>> e : dlcMachines.entrySet()) {
            ChopsDlcToProductBindingKey key = e.getKey();
            StateMachine<InstallState, ChopsTrigger> machine = e.getValue();
            b.put(key, machine.getState());
        }

        return b.build();
    }




    /**
     * This method should only be called at moments where nobody else is touching the underlying
     * mutable state or one of the machines. If there is pressure, there are locking problems in this class.
     * TODO: profile for locking problems.
     */
    private synchronized ChopsStateImpl buildChopsState() {
        // The progress map is copied because fireDlcProgress keeps putting into the live map; the
        // other values are passed through as returned.
        ChopsStateImpl state = new ChopsStateImpl(
                overallMachine.getState(),
                getDlcStateMap(),
                ImmutableMap.copyOf(mutableChopsState.getDlcInstallProgress()),
                mutableChopsState.getDlcError(),
                mutableChopsState.getDlcParents(),
                mutableChopsState.getTargetDlcVersions(),
                getOverallProgress());

        return state;
    }



    @Override
    public synchronized boolean canFireCommand(OverallCommand command) {
        // True only if the overall machine's current state permits the command.
        return overallMachine.canFire(command);
    }

    @Override
    public synchronized void fireCommand(OverallCommand command) {
        fireOverallMachine(command);
    }

    @Override
    public synchronized void fireCommand(ChopsDlcToProductBindingKey dlcKey, DlcCommand command) {
        fireDlcTrigger(dlcKey, command);
    }

    /**
     * Unknown DLCs throw, which the catch below turns into CHOPS_BROKE, except for DLC_COMMAND
     * triggers when IGNORE_COMMANDS_ON_UNKNOWN_DLCS is set; those are only logged. For example,
     * INSTALL from a DLC command for an unregistered key with that flag set only logs a warning.
     */
    public synchronized void fireDlcTrigger(ChopsDlcToProductBindingKey dlcKey, ChopsTrigger trigger) {
        try {
            if (dlcMachines.containsKey(dlcKey)) {
                dlcMachines.get(dlcKey).fire(trigger);
            } else {
                if (trigger.getEventSource() != ChopsEventSource.DLC_COMMAND ||
                        !clientFlags.contains(ChopsClientFlags.IGNORE_COMMANDS_ON_UNKNOWN_DLCS)) {
                    throw new RuntimeException("Trigger " + trigger + " for unknown dlc" + dlcKey);
                } else {
                    log.warn("Received {} for {} which is unknown. Ignoring due to flag {}",
                        trigger, dlcKey, ChopsClientFlags.IGNORE_COMMANDS_ON_UNKNOWN_DLCS);
                }
            }
        } catch (Exception e) {
            log.error("CHOPS_BROKE: Exception processing " + trigger + " for " + dlcKey, e);
            log.error("CHOPS_BROKE:", new RuntimeException());
            fireOverallMachine(ChopsClientTrigger.CHOPS_BROKE);
        }
    }

    /**
     * An error escalates once to CHOPS_BROKE; if firing CHOPS_BROKE itself fails, it only logs, so
     * recursion stops at depth two.
     */
    private synchronized void fireOverallMachine(ChopsTrigger overallTrigger) {
        try {
            overallMachine.fire(overallTrigger);
        } catch (Exception e) {
            log.error("CHOPS_BROKE: Exception processing " + overallTrigger, e);
            log.error("CHOPS_BROKE:", new RuntimeException());

            if (overallTrigger == ChopsClientTrigger.CHOPS_BROKE) {
                // Hope not to recurse forever here, because the cases that cause this condition should be very well tested.
                log.error("CHOPS_BROKE: Chops is so broken it can't even get to the broken state.");
            } else {
                fireOverallMachine(ChopsClientTrigger.CHOPS_BROKE);
            }
        }
    }

    /**
     * Unseen DLCs start in UNKNOWN and then receive the trigger, so discovery results can
     * introduce new DLCs.
     */
    private synchronized void fireDlcTriggerWithRegister(ChopsDlcToProductBindingKey dlcKey, ChopsTrigger trigger) {
        if (!dlcMachines.containsKey(dlcKey)) {
            // A not discovered dlc should be here always. So use unknown for now.
            registerDlc(dlcKey, InstallState.UNKNOWN);
        }
        fireDlcTrigger(dlcKey, trigger);
    }

    @Override
    public synchronized void fireDlcTriggerWithRegister(final ImmutableCollection<ChopsDlcKey> dlcKeys, final ChopsTrigger trigger) {
        // Grouped so firing the trigger on many DLCs publishes a single snapshot.
        groupTransitionEvents(new Action() {
            @Override
            public void doIt() {
                for (ChopsDlcKey dlcKey : dlcKeys) {
                    fireDlcTriggerWithRegister(dlcKey.getChopsDlcToProductBindingKey(), trigger);
                }
            }
        });
    }


    @Override
    public synchronized void fireDlcTrigger(final ImmutableCollection<ChopsDlcKey> dlcKeys, final ChopsTrigger trigger) {
        // Same grouping as above but without registering unknown DLCs, so unknown keys follow
        // fireDlcTrigger's failure rules.
        groupTransitionEvents(new Action() {
            @Override
            public void doIt() {
                for (ChopsDlcKey dlcKey : dlcKeys) {
                    fireDlcTrigger(dlcKey.getChopsDlcToProductBindingKey(), trigger);
                }
            }
        });
    }


    @Override
    public synchronized boolean canFireCommand(ChopsDlcToProductBindingKey dlcKey, DlcCommand command) {
        // Unregistered DLCs report false instead of throwing.
        return dlcMachines.containsKey(dlcKey) ? dlcMachines.get(dlcKey).canFire(command) : false;
    }

    @Override
    synchronized public Progress getOverallProgress() {
        // Chosen by overall state: discovering gives discovery progress; working on DLCs gives a
        // weighted average over every DLC that has reported progress, since entries here are only
        // ever put; discovery done gives DONE; any other state gives ZERO.
        return overallMachine.getState().isDiscovering() ? mutableChopsState.getDiscoveryProgress()
            : overallMachine.getState().isWorkingOnDlcs() ?
                    new WeightedAverageProgress(ImmutableList.copyOf(mutableChopsState.getDlcInstallProgress().values()))
                    : overallMachine.getState().isDiscoveryDone() ? SimpleProgress.DONE : SimpleProgress.ZERO;
    }


    @Override
    public void removeListener(ChopsStateListener listener) {
        chopsTransitionListeners.removeListener(listener);
    }



    @Override
    public void addListener(ChopsStateListener listener) {
        chopsTransitionListeners.addListener(listener);
    }

    @Override
    public synchronized void fireDiscoveryProgress(final Progress discoveryProgress) {
        // Grouped so a progress change publishes a snapshot only if it actually differs from the
        // last one.
        groupTransitionEvents(new Action() {
            @Override
            public void doIt() {
                mutableChopsState.setDiscoveryProgress(discoveryProgress);
            }
        });
    }

    @Override
    public synchronized void fireDlcProgress(final ImmutableCollection<ChopsDlcKey> dlcKeys, final Progress progress) {
        // The same progress object is stored for every key in the collection.
        groupTransitionEvents(new Action() {
            @Override
            public void doIt() {
                for (ChopsDlcKey dlcKey : dlcKeys) {
                    ChopsDlcToProductBindingKey dlcBindingKey = dlcKey.getChopsDlcToProductBindingKey();
                    mutableChopsState.getDlcInstallProgress().put(dlcBindingKey, progress);
                }
            }
        });
    }

    /**
     * The discovery state is fired directly as an overall trigger, one at a time and outside any
     * group.
     */
    @Override
    public synchronized void fireOverallTrigger(final DiscoveryCallback.DiscoveryState trigger) {
        // TODO: fire _all_ discovery trigggers in a group.
        fireOverallMachine(trigger);
    }


    /**
     * The counter makes groups nestable: an inner group's finally block still builds a state, but
     * sendStateTransitionEvents does nothing until the outermost group drops the counter back to
     * zero. For example, the counter goes 0 to 1, transitions inside skip publishing, then it
     * returns to 0 and one snapshot is sent if it differs from the last.
     */
    private synchronized void groupTransitionEvents(Action action) {
        try {
            sendTransitionEventsSupressed++;

            try {
                action.doIt();
            } catch (Exception e) {
                log.error("CHOPS_BROKE: Exception processing a group of triggers " + action, e);
                log.error("CHOPS_BROKE:", new RuntimeException());
                // Escalation runs while suppression is still active, so the broken transition is
                // published together with the rest of the batch.
                fireOverallMachine(ChopsClientTrigger.CHOPS_BROKE);
            }

        } finally {
            // Decremented in finally so an exception cannot leave publishing suppressed for good.
            sendTransitionEventsSupressed--;

            ChopsStateImpl newState = buildChopsState();
            if (!newState.equals(chopsTransitionPublisher.getPrevChopsState())) {
                // Good altough shouldn't be required.
                sendStateTransitionEvents();
            }
        }
    }

    /**
     * Package-private accessor for the engine built in the constructor.
     */
    synchronized ChopsEngine getChopsEngine() {
        return chopsEngine;
    }

    /**
     * Needs at least one autoinstall flag and an updateable DLC state. Online means the discovery
     * was not offline and the environment allows network use. For example, flags holding only
     * SIDELOADABLE_AUTOINSTALL with an offline discovery and a sideloadable update give true,
     * while ONLINE_AUTOINSTALL alone with network use disallowed gives false.
     */
    private boolean isAutoinstallRequired(ChopsDlcToProductBindingKey dlcBindingKey) {
        boolean result = false;

        final ImmutableSet<DlcFlag> flags = getFlags(dlcBindingKey);

        if ((flags.contains(DlcFlag.ONLINE_AUTOINSTALL) || flags.contains(DlcFlag.SIDELOADABLE_AUTOINSTALL))
                && getDlcState(dlcBindingKey).isUpdateable()) {

            UpdateInfo updateInfo = mutableChopsState.getDiscoveryResult().getCurrentProductUpdateInfo(dlcBindingKey);
            boolean sideloadable = updateInfo.isSideloadable();
            boolean online = !mutableChopsState.getDiscoveryResult().isOffline() && chopsEnvironment.isNetUsageAllowed();

            result
                = ((online && flags.contains(DlcFlag.ONLINE_AUTOINSTALL)) || (sideloadable && flags.contains(DlcFlag.SIDELOADABLE_AUTOINSTALL)));
        }
        return result;
    }

    /**
     * DLCs without configured flags get an empty set, so they are never autoinstalled.
     */
    private ImmutableSet<DlcFlag> getFlags(ChopsDlcToProductBindingKey dlcBindingKey) {
        return dlcFlags.containsKey(dlcBindingKey) ? dlcFlags.get(dlcBindingKey) : ImmutableSet.<DlcFlag>of();
    }

}
