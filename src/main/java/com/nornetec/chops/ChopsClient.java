/*
 * Declares what a client can do: read the current ChopsState and overall Progress, register and
 * remove state listeners, and fire overall or per-DLC commands, each paired with a check of
 * whether that command can be fired now.
 */
package com.nornetec.chops;

import com.nornetec.chops.clientmodel.ChopsState;
import com.nornetec.chops.clientmodel.ChopsStateListener;
import com.nornetec.chops.clientmodel.DlcCommand;
import com.nornetec.chops.clientmodel.OverallCommand;
import com.nornetec.chops.progress.Progress;
import com.nornetec.chops.values.ChopsDlcToProductBindingKey;

public interface ChopsClient {
    /**
     * @return current system state
     */
    ChopsState getState();

    void addListener(ChopsStateListener chopsStateListener);

    void removeListener(ChopsStateListener chopsStateListener);

    void fireCommand(OverallCommand command);

    boolean canFireCommand(OverallCommand command);

    /**
     * @param dlcId   DLC to perform command on
     * @param command operation
     */
    void fireCommand(ChopsDlcToProductBindingKey dlcId, DlcCommand command);

    /**
     * Per-DLC counterpart of canFireCommand(OverallCommand); the key names the DLC-to-product
     * binding whose command is checked.
     */
    boolean canFireCommand(ChopsDlcToProductBindingKey dlcId, DlcCommand command);

    Progress getOverallProgress();
}
