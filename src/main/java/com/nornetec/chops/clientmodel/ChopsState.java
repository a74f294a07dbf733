/*
 * Read-only view of client state: the overall state and total progress, plus per-DLC install
 * state, progress and error text, and a multimap linking DLC binding keys to other keys.
 * ChopsStateImpl implements it as a fixed snapshot. ChopsTransition implements it by answering
 * from the newer of two snapshots, so code written against this interface can take either one.
 */
package com.nornetec.chops.clientmodel;

import com.nornetec.chops.progress.Progress;
import com.nornetec.chops.values.ChopsDlcToProductBindingKey;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;

import javax.annotation.Nonnull;

public interface ChopsState {

  @Nonnull
  public abstract Progress getProgress();

  @Nonnull
  public abstract ImmutableMap<ChopsDlcToProductBindingKey, InstallState> getDlcInstallStateMap();

  @Nonnull
  public abstract InstallState getDlcInstallState(ChopsDlcToProductBindingKey key);

  @Nonnull
  public abstract Progress getDlcProgress(String dlcToWaitFor);

  @Nonnull
  public abstract Progress getDlcProgress(ChopsDlcToProductBindingKey key);

  @Nonnull
  public abstract String getDlcError(ChopsDlcToProductBindingKey key);

  @Nonnull
  public abstract ImmutableMultimap<ChopsDlcToProductBindingKey, ChopsDlcToProductBindingKey> getChainedDlcParentMap();

  @Nonnull
  public abstract OverallState getOverallState();

  public abstract boolean isWorkingOnDlc(ChopsDlcToProductBindingKey dlcBindingKey);

  public abstract boolean isDiscovering();

  public abstract boolean isWorking();

  public abstract boolean isIdle();

  public abstract boolean isBroken();
  public abstract boolean isBrokenIdle();

}
