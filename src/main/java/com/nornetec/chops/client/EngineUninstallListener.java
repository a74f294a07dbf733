/*
 * Forwards uninstall engine callbacks to an EngineCallbackAggregation. State changes are passed
 * through as DLC triggers. File-count progress is turned into a SimpleProgress before it is
 * forwarded.
 */
package com.nornetec.chops.client;

import com.nornetec.chops.engine.UninstallCallback;
import com.nornetec.chops.engine.UninstallCallbackAdapter;
import com.nornetec.chops.progress.SimpleProgress;
import com.nornetec.chops.values.ChopsDlcKey;
import com.google.common.collect.ImmutableCollection;

class EngineUninstallListener extends UninstallCallbackAdapter {

  private final EngineCallbackAggregation engineCallbackAggregation;

  public EngineUninstallListener(EngineCallbackAggregation engineCallbackAggregation) {
    this.engineCallbackAggregation = engineCallbackAggregation;
  }

  @Override
  public void onStateChange(ImmutableCollection<ChopsDlcKey> engineDlcKeys,
      UninstallCallback.UninstallState trigger) {
    super.onStateChange(engineDlcKeys, trigger);
    engineCallbackAggregation.fireDlcTrigger(engineDlcKeys, trigger);
  }

  @Override
  public void onProgress(ImmutableCollection<ChopsDlcKey> dlcs, String filename,
      int finishedCount, int targetCount) {
    super.onProgress(dlcs, filename, finishedCount, targetCount);
    // The percentage is rounded to the nearest whole number. For example, 3 of 4 files gives
    // 100.0*3/4 = 75.0, which becomes 75, and 1 of 3 gives 33.33, which becomes 33.
    int percentage = (int) Math.round((100.0 * finishedCount / targetCount));
    // The second argument falls linearly from 10.0 at 0% to 0.0 at 100%. At 75% it is 10.0 - 7.5 =
    // 2.5. The last two arguments are fixed at 0.0 and 1024.
    engineCallbackAggregation.fireDlcProgress(dlcs,
        new SimpleProgress(percentage, 10.0 - (percentage / 10.0), 0.0, 1024L));
  }

}
