/*
 * Callbacks for the per-DLC machine from ChopsStateMachineFactory: entry into NOT_DISCOVERED,
 * UNINSTALL_REQUESTED and UPDATING calls the matching method by name with the DLC key, while the
 * generic hooks reach FsmFactoryUtil with that key.
 */
package com.nornetec.chops.client;

import com.nornetec.chops.clientmodel.ChopsTrigger;
import com.nornetec.chops.clientmodel.InstallState;
import com.nornetec.chops.values.ChopsDlcToProductBindingKey;
import com.github.oxo42.stateless4j.transitions.Transition;

public interface ChopsDlcStateHandlers {

    void onEnterDlcNotDiscovered(ChopsDlcToProductBindingKey dlcId);

    void onChopsBroken();

    void onChopsBrokeCancel();

    void onUninstallDlc(ChopsDlcToProductBindingKey dlcId);

    void onInstallDlc(ChopsDlcToProductBindingKey dlcId);

    void onDlcStateEntry(ChopsDlcToProductBindingKey dlcId, Transition<InstallState, ChopsTrigger> transition);
    void onUnhandledDlcTrigger(ChopsDlcToProductBindingKey dlcId, InstallState state, ChopsTrigger trigger);
}
