/*
 * Wires stateless4j state machines to the client's handler objects. The per-DLC InstallState
 * machines report every state entry and every unhandled trigger to ChopsDlcStateHandlers, tagged
 * with the binding key. The OverallState machine does the same through ChopsOverallStateHandlers.
 * configureFatalErrorTrigger adds a CHOPS_BROKE escape from each non-broken overall state.
 */
package com.nornetec.chops.client;

import com.nornetec.arielle.fsmutil.ReflectionAction1;
import com.nornetec.chops.clientmodel.ChopsTrigger;
import com.nornetec.chops.clientmodel.InstallState;
import com.nornetec.chops.clientmodel.OverallState;
import com.nornetec.chops.values.ChopsDlcToProductBindingKey;
import com.github.oxo42.stateless4j.StateConfiguration;
import com.github.oxo42.stateless4j.StateMachine;
import com.github.oxo42.stateless4j.StateMachineConfig;
import com.github.oxo42.stateless4j.delegates.Action1;
import com.github.oxo42.stateless4j.delegates.Action2;
import com.github.oxo42.stateless4j.transitions.Transition;

@SuppressWarnings("unchecked")
public final class FsmFactoryUtil {

  /**
   * A transition with all-null contents. It only carries the generic type for the reflective entry
   * binding below and is never fired.
   */
  public static final Transition<OverallState, ChopsTrigger> OVERALL_TRANSITION_TYPE_TOKEN
      = new Transition<OverallState, ChopsTrigger>(null, null, null);

  public static void bindUnhandledTriggerHandler(final ChopsDlcToProductBindingKey key,
      final ChopsDlcStateHandlers handlers,
      StateMachine<InstallState, ChopsTrigger> stateMachine) {
    // The key is captured so the handler can tell which DLC's machine rejected the trigger.
    stateMachine.onUnhandledTrigger(new Action2<InstallState, ChopsTrigger>() {
      @Override
      public void doIt(InstallState state, ChopsTrigger trigger) {
        handlers.onUnhandledDlcTrigger(key, state, trigger);
      }
    });
  }

  public static void bindAllStatesHandler(final ChopsDlcToProductBindingKey key,
      final ChopsDlcStateHandlers handlers,
      StateMachineConfig<InstallState, ChopsTrigger> config) {

    final Action1<Transition<InstallState, ChopsTrigger>> anyStateHandler =
        new Action1<Transition<InstallState, ChopsTrigger>>() {
          @Override
          public void doIt(Transition<InstallState, ChopsTrigger> transition) {
            handlers.onDlcStateEntry(key, transition);
          }
        };

    // One shared entry action is registered on every InstallState, so an entry into any state
    // reaches onDlcStateEntry.
    for (InstallState state : InstallState.values()) {
      config.configure(state).onEntry(anyStateHandler);
    }

  }

  /**
   * The machine is a raw type, so the Action2 is written for OverallState and the unchecked
   * warning is suppressed at the class level.
   */
  public static void bindUnhandledStateHandler(final ChopsOverallStateHandlers handlers,
      StateMachine stateMachine) {
    stateMachine.onUnhandledTrigger(new Action2<OverallState, ChopsTrigger>() {

      @Override
      public void doIt(OverallState state, ChopsTrigger trigger) {
        handlers.onUnhandledOverallTrigger(state, trigger);
      }
    });
  }

  public static void bindAnyStateHandler(final ChopsOverallStateHandlers handlers,
      StateMachineConfig<OverallState, ChopsTrigger> config) {

    for (OverallState state : OverallState.values()) {
      StateConfiguration<OverallState, ChopsTrigger> stateConfiguration =
          config.configure(state);
      // The handler method is found by the name string "onOverallStateEntry". Renaming that method
      // requires changing this string as well.
      stateConfiguration.onEntry(ReflectionAction1.bindTransitionArg(handlers,
          "onOverallStateEntry", OVERALL_TRANSITION_TYPE_TOKEN));
    }

  }

  /**
   * Every state that is not broken permits CHOPS_BROKE into CHOPS_BROKEN_CANCELING. Broken states
   * get no such permit, so the trigger fired there goes to the machine's unhandled-trigger action.
   */
  public static void configureFatalErrorTrigger(StateMachineConfig<OverallState, ChopsTrigger> config) {
    for (OverallState state : OverallState.values()) {
      if (!state.isBroken()) {
        config.configure(state).permit(ChopsClientTrigger.CHOPS_BROKE,
            OverallState.CHOPS_BROKEN_CANCELING);
      }
    }
  }

}
