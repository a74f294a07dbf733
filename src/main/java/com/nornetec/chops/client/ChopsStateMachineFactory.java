/*
 * Builds stateless4j state machines for the client: one overall machine that drives discovery, DLC
 * work, cancellation and a broken mode, and one machine per DLC that tracks install, update and
 * uninstall. Client commands, engine callback states and internal ChopsClientTrigger values are
 * all used as triggers of the shared ChopsTrigger type. Entry actions are bound to handler methods
 * by name through reflection helpers, so every string here must match a method on the object
 * passed as handler. Each call creates a new configuration and a new machine.
 */
package com.nornetec.chops.client;

import static com.nornetec.arielle.fsmutil.ReflectionAction.bind;
import static com.nornetec.arielle.fsmutil.ReflectionAction1.bindTransitionArg;
import static com.nornetec.arielle.fsmutil.ReflectionActionWithArg.bindArg;
import static com.nornetec.chops.client.FsmFactoryUtil.bindAllStatesHandler;
import static com.nornetec.chops.client.FsmFactoryUtil.bindAnyStateHandler;

import com.nornetec.chops.clientmodel.ChopsTrigger;
import com.nornetec.chops.clientmodel.DlcCommand;
import com.nornetec.chops.clientmodel.InstallState;
import com.nornetec.chops.clientmodel.OverallCommand;
import com.nornetec.chops.clientmodel.OverallState;
import com.nornetec.chops.engine.DiscoveryCallback.DiscoveryState;
import com.nornetec.chops.engine.UninstallCallback.UninstallState;
import com.nornetec.chops.engine.UpdateCallback.UpdateState;
import com.nornetec.chops.enginemodel.UpdateType;
import com.nornetec.chops.values.ChopsDlcToProductBindingKey;
import com.github.oxo42.stateless4j.StateMachine;
import com.github.oxo42.stateless4j.StateMachineConfig;
import com.github.oxo42.stateless4j.delegates.Action;
import com.github.oxo42.stateless4j.delegates.Action1;
import com.github.oxo42.stateless4j.transitions.Transition;

/**
 * Convinience class for creation of state machines. State machines use naming convention & resolve to methods at runtime
 *
 * Make sure they are not altered without proper name change!!
 */
public class ChopsStateMachineFactory {
    /**
     * Its null source, destination and trigger hold no data; the instance is only handed to
     * bindTransitionArg together with the name onChopsCancel.
     */
    private final static Transition<OverallState, ChopsTrigger> TRANSITION_TYPE_TOKEN = new Transition<OverallState, ChopsTrigger>(null, null, null);

    public static StateMachine<OverallState, ChopsTrigger> getOverallMachine(ChopsOverallStateHandlers handler) {

        StateMachineConfig<OverallState, ChopsTrigger> cfg = new StateMachineConfig<>();
        bindAnyStateHandler(handler, cfg);

        //ALLOW EXTERNAL TRIGGERS TO START DISCOVERY
        cfg.configure(OverallState.IDLE_DISCOVERY_DONE).onEntry(bind(handler, "onSomeIdleState")).onEntry(bind(handler, "onIdleDiscoveredState"));
        // Both idle states run onSomeIdleState on entry; IDLE_DISCOVERY_DONE also runs
        // onIdleDiscoveredState, added after it and so run after it.
        cfg.configure(OverallState.DISCOVERY_NOT_DONE).onEntry(bind(handler, "onSomeIdleState"));

        // START_DISCOVERY is accepted from both idle states and from CHOPS_BROKEN_IDLE, which is
        // why the broken-idle ignore loop below skips that command. When IsChopsEngineIdle.FUNC
        // returns false, stateless4j does not permit the trigger, so canFire reports false.
        for (OverallState overallState : new OverallState[]{OverallState.IDLE_DISCOVERY_DONE, OverallState.DISCOVERY_NOT_DONE, OverallState.CHOPS_BROKEN_IDLE}) {
            cfg.configure(overallState).permitIf(OverallCommand.START_DISCOVERY, OverallState.START_DISCOVERY, IsChopsEngineIdle.FUNC);
        }

        //actual discovery - which is also part of external trigger
        cfg.configure(OverallState.START_DISCOVERY).onEntry(bind(handler, "startDiscovery"));
        // Discovery moves one step per engine DiscoveryState: START_DISCOVERY, then
        // DISCOVERY_ABOUT_TO_START, DISCOVERING and DISCOVERY_INSTALLED_CHECKED; a discovery
        // trigger out of this order has no permit configured in these states.
        cfg.configure(OverallState.START_DISCOVERY).permit(DiscoveryState.DISCOVERY_ABOUT_TO_START, OverallState.DISCOVERY_ABOUT_TO_START);
        cfg.configure(OverallState.DISCOVERY_ABOUT_TO_START).permit(DiscoveryState.DISCOVERING, OverallState.DISCOVERING);
        cfg.configure(OverallState.DISCOVERING).permit(DiscoveryState.INSTALLED_COMPLETED, OverallState.DISCOVERY_INSTALLED_CHECKED);

        //automatic actions
        Action imm = bind(handler, "fireOverallAutomaticTransition");

        //discovery outcome, then immediate transition to an idle state
        cfg.configure(OverallState.DISCOVERY_INSTALLED_CHECKED).permit(DiscoveryState.COMPLETED, OverallState.DISCOVERY_SUCCESS);
        // The outcome branches: COMPLETED leads to DISCOVERY_SUCCESS and FAILED to
        // DISCOVERY_FAILED, two transient states that are left only on IMMEDIATE.
        cfg.configure(OverallState.DISCOVERY_INSTALLED_CHECKED).permit(DiscoveryState.FAILED, OverallState.DISCOVERY_FAILED);
        // IMMEDIATE returns a failed discovery to DISCOVERY_NOT_DONE and a successful one to
        // IDLE_DISCOVERY_DONE.
        cfg.configure(OverallState.DISCOVERY_FAILED).permit(ChopsClientTrigger.IMMEDIATE, OverallState.DISCOVERY_NOT_DONE);
        cfg.configure(OverallState.DISCOVERY_SUCCESS).permit(ChopsClientTrigger.IMMEDIATE, OverallState.IDLE_DISCOVERY_DONE);
        //SUCCESS - process discovery result
        cfg.configure(OverallState.DISCOVERY_SUCCESS).onEntry(bind(handler, "processDiscoveryResult")).onEntry(imm);
        // A failure only fires IMMEDIATE; on success processDiscoveryResult is registered before
        // imm, so the result is handled while still in DISCOVERY_SUCCESS and before the move to
        // idle.
        cfg.configure(OverallState.DISCOVERY_FAILED).onEntry(imm);


        // DLC work is entered only from IDLE_DISCOVERY_DONE, so no DLC work starts before a
        // successful discovery; DLC_WORK_OVER brings the machine back.
        cfg.configure(OverallState.IDLE_DISCOVERY_DONE).permit(ChopsClientTrigger.START_DLC_WORK, OverallState.WORKING_ON_DLCS);
        cfg.configure(OverallState.WORKING_ON_DLCS).permit(ChopsClientTrigger.DLC_WORK_OVER, OverallState.IDLE_DISCOVERY_DONE);


        //broken states ignore commands and internal triggers


        for (OverallCommand cmd : OverallCommand.values()) {
            //no matter what we are doing, ignore commands..
            cfg.configure(OverallState.CHOPS_BROKEN_CANCELING).ignore(cmd);
            // CHOPS_BROKEN_IDLE already has a guarded permit for START_DISCOVERY, so ignoring it
            // too would give that trigger two handlers; skipping it keeps the permit as its only
            // one.
            if (cmd != OverallCommand.START_DISCOVERY) {
                //all but START_DISCOVERY
                cfg.configure(OverallState.CHOPS_BROKEN_IDLE).ignore(cmd);
            }
        }
        // Every internal trigger is dropped in CHOPS_BROKEN_IDLE; CHOPS_BROKEN_CANCELING drops all
        // but ENGINE_SHUTDOWN_OVER, which moves it on to CHOPS_BROKEN_IDLE.
        for (ChopsClientTrigger t : ChopsClientTrigger.values()) {
            cfg.configure(OverallState.CHOPS_BROKEN_IDLE).ignore(t);
            if (t != ChopsClientTrigger.ENGINE_SHUTDOWN_OVER) {
                cfg.configure(OverallState.CHOPS_BROKEN_CANCELING).ignore(t);
            }
        }


        // ChopsOverallStateHandlers does not declare onChopsBrokeCancel or onChopsBroken
        // (ChopsDlcStateHandlers does), so the object passed as handler must also have both
        // methods for the name-based binding to resolve.
        cfg.configure(OverallState.CHOPS_BROKEN_CANCELING).onEntry(bind(handler, "onChopsBrokeCancel"));
        // The Transition is passed on entry, so one handler method can serve both canceling states
        // and see which state was left, for example WORKING_ON_DLCS or a discovery state.
        Action1<Transition<OverallState, ChopsTrigger>> onCancel = bindTransitionArg(handler, "onChopsCancel", TRANSITION_TYPE_TOKEN);

        //invoke cancel
        cfg.configure(OverallState.CANCELING_DISCOVERY).onEntry(onCancel);
        cfg.configure(OverallState.CANCELING_DLC_WORK).onEntry(onCancel);


        //handler will invoke callback when chops ends up broken
        cfg.configure(OverallState.CHOPS_BROKEN_CANCELING).permit(ChopsClientTrigger.ENGINE_SHUTDOWN_OVER, OverallState.CHOPS_BROKEN_IDLE);
        // onChopsBroken runs once engine shutdown has ended the broken cancel, or when
        // START_DISCOVERY is never used to leave.
        cfg.configure(OverallState.CHOPS_BROKEN_IDLE).onEntry(bind(handler, "onChopsBroken"));


        //I. Working on DLC work STATE
        cfg.configure(OverallState.WORKING_ON_DLCS).permit(OverallCommand.CANCEL, OverallState.CANCELING_DLC_WORK);

        //II. All other SAFE states
        cfg.configure(OverallState.IDLE_DISCOVERY_DONE).permit(OverallCommand.CANCEL, OverallState.CANCELING_DLC_WORK);
        // CANCEL is routed by what might be running: from WORKING_ON_DLCS and IDLE_DISCOVERY_DONE
        // it goes to CANCELING_DLC_WORK, and from DISCOVERY_NOT_DONE it goes to
        // CANCELING_DISCOVERY.
        cfg.configure(OverallState.DISCOVERY_NOT_DONE).permit(OverallCommand.CANCEL, OverallState.CANCELING_DISCOVERY);

        //ignore cancel on states that are already canceling
        //III.
        cfg.configure(OverallState.CANCELING_DISCOVERY).ignore(OverallCommand.CANCEL);
        // A repeated CANCEL while already canceling is dropped here instead of reaching the
        // unhandled-trigger callback.
        cfg.configure(OverallState.CANCELING_DLC_WORK).ignore(OverallCommand.CANCEL);

        //from each of these 2 go back to default
        cfg.configure(OverallState.CANCELING_DLC_WORK).permit(ChopsClientTrigger.DLC_WORK_OVER, OverallState.IDLE_DISCOVERY_DONE);
        // A discovery that completes after CANCEL lands in DISCOVERY_NOT_DONE, never in
        // DISCOVERY_SUCCESS, so processDiscoveryResult does not run for it.
        cfg.configure(OverallState.CANCELING_DISCOVERY).permit(DiscoveryState.COMPLETED, OverallState.DISCOVERY_NOT_DONE);

        //IV. engine shutdown ends canceling
        cfg.configure(OverallState.CANCELING_DLC_WORK).permit(ChopsClientTrigger.ENGINE_SHUTDOWN_OVER, OverallState.IDLE_DISCOVERY_DONE);
        // Whichever arrives first, the work-over or completion trigger or ENGINE_SHUTDOWN_OVER,
        // takes the canceling state to its idle state.
        cfg.configure(OverallState.CANCELING_DISCOVERY).permit(ChopsClientTrigger.ENGINE_SHUTDOWN_OVER, OverallState.DISCOVERY_NOT_DONE);

        //cancel is allowed from any discovery state
        for (OverallState state : OverallState.DISCOVERY_STATES) {
            // CANCELING_DISCOVERY is excluded because it ignores CANCEL above; a permit as well
            // would be a second handler for the same trigger.
            if (state != OverallState.CANCELING_DISCOVERY) {
                cfg.configure(state).permit(OverallCommand.CANCEL, OverallState.CANCELING_DISCOVERY);
            }
        }
        // Once a canceling state has left on DLC_WORK_OVER or COMPLETED, a later
        // ENGINE_SHUTDOWN_OVER finds the machine idle; ignoring it here keeps it from counting as
        // unhandled.
        cfg.configure(OverallState.IDLE_DISCOVERY_DONE).ignore(ChopsClientTrigger.ENGINE_SHUTDOWN_OVER);
        cfg.configure(OverallState.DISCOVERY_NOT_DONE).ignore(ChopsClientTrigger.ENGINE_SHUTDOWN_OVER);


        // Progress reports that keep arriving after CANCEL are dropped; COMPLETED has its own
        // permit in CANCELING_DISCOVERY, so it must stay out of WORKING_STATES.
        for (DiscoveryState state : DiscoveryState.WORKING_STATES) {
            //discovery progress is ignored while canceling
            cfg.configure(OverallState.CANCELING_DISCOVERY).ignore(state);
        }
        FsmFactoryUtil.configureFatalErrorTrigger(cfg);
        // The machine starts in DISCOVERY_NOT_DONE without running that state's entry action, so
        // onSomeIdleState is first called only after a later transition.
        StateMachine<OverallState, ChopsTrigger> machine = new StateMachine<OverallState, ChopsTrigger>(OverallState.DISCOVERY_NOT_DONE, cfg);
        FsmFactoryUtil.bindUnhandledStateHandler(handler, machine);
        return machine;
    }

    /**
     * Builds one machine per DLC; dlcKey is captured in the entry and unhandled-trigger bindings
     * so the handler learns which DLC acted. Unlike the overall machine, the start state comes
     * from the caller.
     */
    public static StateMachine<InstallState, ChopsTrigger> getDlcMachine(ChopsDlcToProductBindingKey dlcKey, ChopsDlcStateHandlers handler, InstallState initial) {
        StateMachineConfig<InstallState, ChopsTrigger> cfg = new StateMachineConfig<>();
        bindAllStatesHandler(dlcKey, handler, cfg);


        //all idle states are children of IDLE super state
        for (InstallState idleState : InstallState.IDLE_STATES) {
            // IDLE itself is skipped so it is not made its own substate; each other idle state
            // inherits IDLE's UpdateType permits below, e.g. a child of IDLE that receives UPDATE
            // moves to UPDATE_REQUIRED.
            if (idleState != InstallState.IDLE) {
                cfg.configure(idleState).substateOf(InstallState.IDLE);
            }
        }


        //the update type found by discovery decides the state reached from idle
        cfg.configure(InstallState.IDLE).permit(UpdateType.NEW, InstallState.INSTALL_AVAILABLE);
        // ROLLBACK and UPDATE lead to the same UPDATE_REQUIRED state; NO_UPDATE means the DLC is
        // already INSTALLED.
        cfg.configure(InstallState.IDLE).permit(UpdateType.ROLLBACK, InstallState.UPDATE_REQUIRED);
        cfg.configure(InstallState.IDLE).permit(UpdateType.UPDATE, InstallState.UPDATE_REQUIRED);
        cfg.configure(InstallState.IDLE).permit(UpdateType.NO_UPDATE, InstallState.INSTALLED);

        //CHAINED
        cfg.configure(InstallState.IDLE).permit(UpdateType.NEW_CHAINED, InstallState.INSTALL_AVAILABLE_CHAINED);
        // The chained update types map the same way onto the separate chained states.
        cfg.configure(InstallState.IDLE).permit(UpdateType.ROLLBACK_CHAINED, InstallState.UPDATE_REQUIRED_CHAINED);
        cfg.configure(InstallState.IDLE).permit(UpdateType.UPDATE_CHAINED, InstallState.UPDATE_REQUIRED_CHAINED);
        cfg.configure(InstallState.IDLE).permit(UpdateType.NO_UPDATE_CHAINED, InstallState.INSTALLED_CHAINED);

        //uninstall from IDLE leads to UPDATE_REQUIRED
        cfg.configure(InstallState.IDLE).permit(UpdateType.UNINSTALL, InstallState.UPDATE_REQUIRED);
        // UNKNOWN has its own state, so discovery can report a DLC whose update type it cannot
        // classify.
        cfg.configure(InstallState.IDLE).permit(UpdateType.UNKNOWN, InstallState.UNKNOWN);

        //update required states are substates of the install available states
        cfg.configure(InstallState.UPDATE_REQUIRED).substateOf(InstallState.INSTALL_AVAILABLE);
        // UPDATE_REQUIRED inherits INSTALL_AVAILABLE's permits, so it accepts DlcCommand.INSTALL
        // and the engine's UPDATE_ABOUT_TO_START. INSTALL_AVAILABLE_CHAINED has no INSTALL permit,
        // so a chained install starts only from the engine.
        cfg.configure(InstallState.UPDATE_REQUIRED_CHAINED).substateOf(InstallState.INSTALL_AVAILABLE_CHAINED);


        // INSTALL first enters UPDATING, whose entry calls onInstallDlc; the machine moves on to
        // INSTALLING only when the engine reports UPDATE_ABOUT_TO_START.
        cfg.configure(InstallState.INSTALL_AVAILABLE).permit(DlcCommand.INSTALL, InstallState.UPDATING);
        //transition from UPDATING into installing is trigger by engine about to start
        cfg.configure(InstallState.UPDATING).permit(UpdateState.UPDATE_ABOUT_TO_START, InstallState.INSTALLING);
        //chained triggers have separate chain
        cfg.configure(InstallState.INSTALL_AVAILABLE_CHAINED).permit(UpdateState.UPDATE_ABOUT_TO_START, InstallState.INSTALLING_CHAINED);
        //the engine may also start directly from install available
        cfg.configure(InstallState.INSTALL_AVAILABLE).permit(UpdateState.UPDATE_ABOUT_TO_START, InstallState.INSTALLING);

        //ignore work in progress
        for (UpdateState state : UpdateState.WORKING_STATES) {
            // Update progress is dropped in both installing states; only the end triggers below
            // change the state.
            cfg.configure(InstallState.INSTALLING).ignore(state);
            cfg.configure(InstallState.INSTALLING_CHAINED).ignore(state);
        }
        // A refused or cancelled install falls back to UPDATE_REQUIRED even for a new DLC: NEW,
        // INSTALL, UPDATE_ABOUT_TO_START, then CANCELLED ends in UPDATE_REQUIRED, which still
        // accepts INSTALL through its superstate.
        cfg.configure(InstallState.INSTALLING).permit(UpdateState.UPDATE_NOT_POSSIBLE, InstallState.UPDATE_REQUIRED);
        cfg.configure(InstallState.INSTALLING_CHAINED).permit(UpdateState.UPDATE_NOT_POSSIBLE, InstallState.UPDATE_REQUIRED_CHAINED);

        //same for cancel event
        cfg.configure(InstallState.INSTALLING).permit(UpdateState.CANCELLED, InstallState.UPDATE_REQUIRED);
        cfg.configure(InstallState.INSTALLING_CHAINED).permit(UpdateState.CANCELLED, InstallState.UPDATE_REQUIRED_CHAINED);


        //ignore complete requested
        cfg.configure(InstallState.ERROR).ignore(UpdateState.COMPLETED);
        //installing ends in installed on completion
        cfg.configure(InstallState.INSTALLING).permit(UpdateState.COMPLETED, InstallState.INSTALLED);
        // Chained completion ends in INSTALLED_CHAINED, keeping chained DLCs on their own chain of
        // states.
        cfg.configure(InstallState.INSTALLING_CHAINED).permit(UpdateState.COMPLETED, InstallState.INSTALLED_CHAINED);


        //INSTALLED -> uninstall
        cfg.configure(InstallState.INSTALLED).permit(DlcCommand.UNINSTALL, InstallState.UNINSTALL_REQUESTED);
        //UPDATE_REQUIRED -> uninstall
        cfg.configure(InstallState.UPDATE_REQUIRED).permit(DlcCommand.UNINSTALL, InstallState.UNINSTALL_REQUESTED);
        // DlcCommand.UNINSTALL is accepted only from INSTALLED and UPDATE_REQUIRED; entering
        // UNINSTALL_REQUESTED calls onUninstallDlc, and the engine's UNINSTALL_ABOUT_TO_START then
        // moves it to UNINSTALLING. INSTALLED_CHAINED has no command permit, so a chained
        // uninstall starts only from the engine.
        cfg.configure(InstallState.UNINSTALL_REQUESTED).permit(UninstallState.UNINSTALL_ABOUT_TO_START, InstallState.UNINSTALLING);
        //chained
        cfg.configure(InstallState.INSTALLED_CHAINED).permit(UninstallState.UNINSTALL_ABOUT_TO_START, InstallState.UNINSTALLING_CHAINED);
        //direct transition when the engine starts uninstalling
        cfg.configure(InstallState.INSTALLED).permit(UninstallState.UNINSTALL_ABOUT_TO_START, InstallState.UNINSTALLING);
        //ignore uninstall work in progress until error
        for (UninstallState state : UninstallState.WORKING_STATES) {
            // Uninstall progress is dropped in both uninstalling states until FAILED,
            // PREMATURE_EXIT or COMPLETED arrives.
            cfg.configure(InstallState.UNINSTALLING).ignore(state);
            cfg.configure(InstallState.UNINSTALLING_CHAINED).ignore(state);
        }
        //failure or premature exit leads to the same target state
        cfg.configure(InstallState.UNINSTALLING).permit(UninstallState.FAILED, InstallState.UPDATE_REQUIRED);
        // An uninstall that fails or stops early leaves the DLC in UPDATE_REQUIRED, from which
        // INSTALL or UNINSTALL can be fired again.
        cfg.configure(InstallState.UNINSTALLING).permit(UninstallState.PREMATURE_EXIT, InstallState.UPDATE_REQUIRED);
        cfg.configure(InstallState.UNINSTALLING_CHAINED).permit(UninstallState.FAILED, InstallState.UPDATE_REQUIRED_CHAINED);
        cfg.configure(InstallState.UNINSTALLING_CHAINED).permit(UninstallState.PREMATURE_EXIT, InstallState.UPDATE_REQUIRED_CHAINED);

        // A finished uninstall, chained or not, goes to NOT_DISCOVERED, whose entry calls
        // onEnterDlcNotDiscovered with the key.
        cfg.configure(InstallState.UNINSTALLING).permit(UninstallState.COMPLETED, InstallState.NOT_DISCOVERED);
        cfg.configure(InstallState.UNINSTALLING_CHAINED).permit(UninstallState.COMPLETED, InstallState.NOT_DISCOVERED);



        // bindArg hands dlcKey to each of these handler methods, so one handler object can serve
        // the machines of many DLCs.
        cfg.configure(InstallState.NOT_DISCOVERED).onEntry(bindArg(handler, "onEnterDlcNotDiscovered", dlcKey));
        cfg.configure(InstallState.UNINSTALL_REQUESTED).onEntry(bindArg(handler, "onUninstallDlc", dlcKey));
        cfg.configure(InstallState.UPDATING).onEntry(bindArg(handler, "onInstallDlc", dlcKey));


        // The start state's entry action is not run here; for example, a machine created in
        // NOT_DISCOVERED does not call onEnterDlcNotDiscovered.
        StateMachine<InstallState, ChopsTrigger> machine = new StateMachine<InstallState, ChopsTrigger>(initial, cfg);
        FsmFactoryUtil.bindUnhandledTriggerHandler(dlcKey, handler, machine);

        return machine;
    }

}
