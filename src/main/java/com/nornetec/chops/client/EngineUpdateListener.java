/*
 * Forwards update engine callbacks to an EngineCallbackAggregation. State changes and progress are
 * passed on for the same DLC keys after the adapter's own handling runs.
 */
package com.nornetec.chops.client;

import com.nornetec.chops.engine.UpdateCallback;
import com.nornetec.chops.engine.UpdateCallbackAdapter;
import com.nornetec.chops.progress.Progress;
import com.nornetec.chops.values.ChopsDlcKey;
import com.google.common.collect.ImmutableCollection;

public class EngineUpdateListener extends UpdateCallbackAdapter {

  private final EngineCallbackAggregation engineCallbackAggregation;

  public EngineUpdateListener(EngineCallbackAggregation engineCallbackAggregation) {
    this.engineCallbackAggregation = engineCallbackAggregation;
  }

  @Override
  public void onStateChange(ImmutableCollection<ChopsDlcKey> engineDlcKeys,
      UpdateCallback.UpdateState trigger) {
    super.onStateChange(engineDlcKeys, trigger);
    // The update state itself serves as the DLC trigger, just as uninstall states do in the
    // uninstall listener.
    engineCallbackAggregation.fireDlcTrigger(engineDlcKeys, trigger);
  }

  @Override
  public void onUpdateProgress(ImmutableCollection<ChopsDlcKey> engineDlcKeys, Progress progress) {
    super.onUpdateProgress(engineDlcKeys, progress);
    // Update progress is forwarded unchanged, with no conversion like the uninstall listener's.
    engineCallbackAggregation.fireDlcProgress(engineDlcKeys, progress);
  }

}
