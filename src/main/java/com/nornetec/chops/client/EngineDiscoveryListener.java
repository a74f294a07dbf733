/*
 * Forwards discovery engine callbacks to an EngineCallbackAggregation. Each override first runs
 * the adapter's own handling, then passes the same argument on. Installed DLCs become per-DLC
 * triggers, while state, progress and the final result go to their overall counterparts.
 */
package com.nornetec.chops.client;

import com.nornetec.chops.engine.DiscoveryCallback;
import com.nornetec.chops.engine.DiscoveryCallbackAdapter;
import com.nornetec.chops.enginemodel.DiscoveryResult;
import com.nornetec.chops.enginemodel.UpdateType;
import com.nornetec.chops.model.ChopsDlcManifest;
import com.nornetec.chops.model.DisembodiedChunk;
import com.nornetec.chops.progress.Progress;
import com.nornetec.chops.values.ChopsDlcKey;
import com.google.common.collect.ImmutableMap;

final class EngineDiscoveryListener extends DiscoveryCallbackAdapter {

  private final EngineCallbackAggregation engineCallbackAggregation;

  EngineDiscoveryListener(EngineCallbackAggregation engineCallbackAggregation) {
    this.engineCallbackAggregation = engineCallbackAggregation;
  }

  @Override
  public void onInstalledDlcs(
      ImmutableMap<ChopsDlcKey, ChopsDlcManifest<DisembodiedChunk>> localDlcs) {
    // The adapter runs before the forward, so any effect it has is in place when the aggregation
    // sees the call.
    super.onInstalledDlcs(localDlcs);
    // Every installed key gets the same NO_UPDATE trigger through the registering variant. An
    // empty map yields an empty key set.
    engineCallbackAggregation.fireDlcTriggerWithRegister(localDlcs.keySet(),
        UpdateType.NO_UPDATE);
  }

  @Override
  public void onUpdateAnalysisCompleted(DiscoveryResult discoveryResult) {
    super.onUpdateAnalysisCompleted(discoveryResult);
    // The result is only handed over to be stored here. No trigger is fired for it in this class.
    engineCallbackAggregation.setDiscoveryResult(discoveryResult);
  }

  @Override
  public void onStateChange(DiscoveryCallback.DiscoveryState trigger) {
    super.onStateChange(trigger);
    // The engine's discovery state is passed through unchanged as the overall trigger.
    engineCallbackAggregation.fireOverallTrigger(trigger);
  }

  @Override
  public void onDiscoveryProgress(Progress progress) {
    super.onDiscoveryProgress(progress);
    engineCallbackAggregation.fireDiscoveryProgress(progress);
  }

}
