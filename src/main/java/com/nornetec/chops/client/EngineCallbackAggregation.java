/*
 * Collects engine callbacks into one sink: per-DLC state triggers and progress, the overall
 * discovery state and progress, and the discovery result. The engine listeners in this package
 * adapt their callbacks to these methods.
 */
package com.nornetec.chops.client;

import com.nornetec.chops.clientmodel.ChopsTrigger;
import com.nornetec.chops.engine.DiscoveryCallback;
import com.nornetec.chops.enginemodel.DiscoveryResult;
import com.nornetec.chops.progress.Progress;
import com.nornetec.chops.values.ChopsDlcKey;
import com.google.common.collect.ImmutableCollection;

public interface EngineCallbackAggregation {

  void fireDlcTrigger(ImmutableCollection<ChopsDlcKey> keys, ChopsTrigger trigger);

  /**
   * In the shown code, only the discovery listener calls this, once per installed-DLC report.
   */
  void fireDlcTriggerWithRegister(ImmutableCollection<ChopsDlcKey> keys, ChopsTrigger trigger);

  void fireDlcProgress(ImmutableCollection<ChopsDlcKey> keys, Progress progress);

  void fireOverallTrigger(DiscoveryCallback.DiscoveryState trigger);

  void fireDiscoveryProgress(Progress progress);

  void setDiscoveryResult(DiscoveryResult result);

}
