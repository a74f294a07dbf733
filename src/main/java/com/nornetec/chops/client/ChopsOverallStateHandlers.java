/*
 * Callbacks for the overall machine from ChopsStateMachineFactory.getOverallMachine, which binds
 * most of them by method-name strings, so renaming a method here also needs the matching string
 * changed there.
 */
package com.nornetec.chops.client;

import com.nornetec.chops.clientmodel.ChopsTrigger;
import com.nornetec.chops.clientmodel.OverallState;
import com.github.oxo42.stateless4j.transitions.Transition;

public interface ChopsOverallStateHandlers {

    void onIdleDiscoveredState();

    void onSomeIdleState();

    void onChopsCancel(Transition<OverallState, ChopsTrigger> t);

    void startDiscovery();

    void processDiscoveryResult();

    void onOverallStateEntry(Transition<OverallState, ChopsTrigger> t);

    /**
     * Fires ChopsClientTrigger.IMMEDIATE to continue the state machine.
     */
    void fireOverallAutomaticTransition();

    void onUnhandledOverallTrigger(OverallState state, ChopsTrigger trigger);
}
