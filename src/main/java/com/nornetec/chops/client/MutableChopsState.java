/*
 * A plain mutable holder for client-side DLC state: the discovery result and progress, per-binding
 * install progress, errors, parent links and target versions. It has no synchronization of its
 * own. Every non-null field starts empty or at zero.
 */
package com.nornetec.chops.client;

import com.nornetec.arielle.model.Version;
import com.nornetec.chops.enginemodel.DiscoveryResult;
import com.nornetec.chops.progress.Progress;
import com.nornetec.chops.progress.SimpleProgress;
import com.nornetec.chops.values.ChopsDlcToProductBindingKey;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;

import java.util.TreeMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@SuppressWarnings("WeakerAccess")
public class MutableChopsState {

  /**
   * Stays null until a discovery result is set.
   */
  @Nullable
  private DiscoveryResult discoveryResult;
  
  /**
   * The TreeMap keeps entries ordered by key. The getter returns this live map, so edits made
   * through it change this state directly.
   */
  @Nonnull
  private TreeMap<ChopsDlcToProductBindingKey, Progress> dlcInstallProgress = new TreeMap<>();
  
  /**
   * The immutable fields here are replaced whole through their setters and are never edited in
   * place.
   */
  @Nonnull
  private ImmutableMap<ChopsDlcToProductBindingKey, String> dlcError = ImmutableMap.of();

  /**
   * A multimap, so one binding key can have several parent keys. It starts empty.
   */
  @Nonnull
  private ImmutableMultimap<ChopsDlcToProductBindingKey, ChopsDlcToProductBindingKey> dlcParents = ImmutableMultimap.of();

  /**
   * Starts at SimpleProgress.ZERO rather than null, so callers can read it before any discovery
   * progress arrives.
   */
  @Nonnull
  private Progress discoveryProgress = SimpleProgress.ZERO;

  @Nonnull
  private ImmutableMap<ChopsDlcToProductBindingKey, Version> targetDlcVersions = ImmutableMap.of();

  @Nullable
  public DiscoveryResult getDiscoveryResult() {
    return discoveryResult;
  }

  public void setDiscoveryResult(DiscoveryResult discoveryResult) {
    this.discoveryResult = discoveryResult;
  }

  @Nonnull
  public TreeMap<ChopsDlcToProductBindingKey, Progress> getDlcInstallProgress() {
    return dlcInstallProgress;
  }

  /**
   * The given map is stored as is, without a copy, so the caller and this object share it.
   */
  public void setDlcInstallProgress(@Nonnull TreeMap<ChopsDlcToProductBindingKey, Progress> dlcInstallProgress) {
    this.dlcInstallProgress = dlcInstallProgress;
  }

  @Nonnull
  public ImmutableMap<ChopsDlcToProductBindingKey, String> getDlcError() {
    return dlcError;
  }

  public void setDlcError(@Nonnull ImmutableMap<ChopsDlcToProductBindingKey, String> dlcError) {
    this.dlcError = dlcError;
  }

  @Nonnull
  public ImmutableMultimap<ChopsDlcToProductBindingKey, ChopsDlcToProductBindingKey> getDlcParents() {
    return dlcParents;
  }

  public void setDlcParents(@Nonnull ImmutableMultimap<ChopsDlcToProductBindingKey, ChopsDlcToProductBindingKey> dlcParents) {
    this.dlcParents = dlcParents;
  }

  @Nonnull
  public Progress getDiscoveryProgress() {
    return discoveryProgress;
  }

  public void setDiscoveryProgress(@Nonnull Progress discoveryProgress) {
    this.discoveryProgress = discoveryProgress;
  }

  @Nonnull
  public ImmutableMap<ChopsDlcToProductBindingKey, Version> getTargetDlcVersions() {
    return targetDlcVersions;
  }

  public void setTargetDlcVersions(@Nonnull ImmutableMap<ChopsDlcToProductBindingKey, Version> targetDlcVersions) {
    this.targetDlcVersions = targetDlcVersions;
  }
}
