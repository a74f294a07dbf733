/*
 * Immutable snapshot of client state, held entirely in Guava immutable collections. It records the
 * overall state, total progress, and per-DLC install states, progress, errors, parent links and
 * target versions. Per-key lookups fall back to a fixed default (UNKNOWN, SimpleProgress.ZERO or
 * an empty string) when the key is absent, so they return no null for a missing key. The boolean
 * queries defer to OverallState or InstallState predicates. Equality and hashing cover every field
 * except the target versions.
 */
package com.nornetec.chops.clientmodel;

import com.nornetec.arielle.model.Version;
import com.nornetec.chops.progress.Progress;
import com.nornetec.chops.progress.SimpleProgress;
import com.nornetec.chops.values.ChopsDlcToProductBindingKey;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

@Immutable
public class ChopsStateImpl implements ChopsState {

  @Nonnull
  private final ImmutableMultimap<ChopsDlcToProductBindingKey, ChopsDlcToProductBindingKey> dlcParents;

  @Nonnull
  private final OverallState overallState;

  @Nonnull
  private final ImmutableMap<ChopsDlcToProductBindingKey, InstallState> dlcInstallStates;

  @Nonnull
  private final ImmutableMap<ChopsDlcToProductBindingKey, Progress> dlcInstallProgress;

  @Nonnull
  private final ImmutableMap<ChopsDlcToProductBindingKey, String> dlcError;

  @Nonnull
  private final ImmutableMap<ChopsDlcToProductBindingKey, Version> targetDlcVersions;

  @Nonnull
  private final Progress progress;

  /**
   * Shared all-empty snapshot with UNKNOWN overall state and zero progress. Since the class is
   * immutable, this one instance can be reused, and ChopsTransition.EMPTY uses it for both sides.
   */
  public static final ChopsStateImpl EMPTY = new ChopsStateImpl();

  public ChopsStateImpl() {
    this(OverallState.UNKNOWN,
         ImmutableMap.<ChopsDlcToProductBindingKey, InstallState>of(),
         ImmutableMap.<ChopsDlcToProductBindingKey, Progress>of(),
         ImmutableMap.<ChopsDlcToProductBindingKey, String>of(),
         ImmutableMultimap.<ChopsDlcToProductBindingKey, ChopsDlcToProductBindingKey>of(),
         ImmutableMap.<ChopsDlcToProductBindingKey, Version>of(),
         SimpleProgress.ZERO);
  }

  public ChopsStateImpl(@Nonnull OverallState overallState,
                        @Nonnull ImmutableMap<ChopsDlcToProductBindingKey, InstallState> dlcInstallStates,
                        @Nonnull ImmutableMap<ChopsDlcToProductBindingKey, Progress> dlcInstallProgress,
                        @Nonnull ImmutableMap<ChopsDlcToProductBindingKey, String> dlcError,
                        @Nonnull ImmutableMultimap<ChopsDlcToProductBindingKey, ChopsDlcToProductBindingKey> dlcParents,
                        @Nonnull ImmutableMap<ChopsDlcToProductBindingKey, Version> targetDlcVersions,
                        @Nonnull Progress progress) {
    this.dlcParents = dlcParents;
    // A null argument here throws NullPointerException at construction, so the methods below can
    // use these fields without null checks.
    Preconditions.checkNotNull(overallState);
    Preconditions.checkNotNull(dlcInstallStates);
    Preconditions.checkNotNull(dlcInstallProgress);
    Preconditions.checkNotNull(dlcError);
    Preconditions.checkNotNull(targetDlcVersions);
    Preconditions.checkNotNull(progress);
    this.overallState = overallState;
    this.dlcInstallStates = dlcInstallStates;
    this.dlcInstallProgress = dlcInstallProgress;
    this.dlcError = dlcError;
    this.targetDlcVersions = targetDlcVersions;
    this.progress = progress;
  }

  @Override
  @Nonnull
  public OverallState getOverallState() {
    return overallState;
  }

  @Nonnull
  public ImmutableMap<ChopsDlcToProductBindingKey, InstallState> getDlcInstallStates() {
    return dlcInstallStates;
  }

  @Nonnull
  public ImmutableMap<ChopsDlcToProductBindingKey, Progress> getDlcInstallProgress() {
    return dlcInstallProgress;
  }

  @Nonnull
  public ImmutableMap<ChopsDlcToProductBindingKey, String> getDlcError() {
    return dlcError;
  }

  @Override
  public Progress getProgress() {
    return progress;
  }

  @Override
  @Nonnull
  public InstallState getDlcInstallState(ChopsDlcToProductBindingKey key) {
    // ImmutableMap stores no null values, so after containsKey succeeds, get returns a real state;
    // absent keys yield UNKNOWN.
    return dlcInstallStates.containsKey(key) ? dlcInstallStates.get(key) : InstallState.UNKNOWN;
  }

  @Override
  public ImmutableMap<ChopsDlcToProductBindingKey, InstallState> getDlcInstallStateMap() {
    return dlcInstallStates;
  }

  @Override
  @Nonnull
  public Progress getDlcProgress(String dlcToWaitFor) {
    throw new RuntimeException("not implemented");
  }

  @Override
  @Nonnull
  public Progress getDlcProgress(ChopsDlcToProductBindingKey key) {
    // Absent keys yield SimpleProgress.ZERO, the same value the empty snapshot uses for total
    // progress.
    return dlcInstallProgress.containsKey(key) ? dlcInstallProgress.get(key) : SimpleProgress.ZERO;
  }

  @Override
  @Nonnull
  public String getDlcError(ChopsDlcToProductBindingKey key) {
    // Absent keys yield an empty string rather than null.
    return dlcError.containsKey(key) ? dlcError.get(key) : "";
  }

  @Override
  @Nonnull
  public ImmutableMultimap<ChopsDlcToProductBindingKey, ChopsDlcToProductBindingKey> getChainedDlcParentMap() {
    return dlcParents;
  }

  @Override
  public boolean isWorkingOnDlc(
          ChopsDlcToProductBindingKey dlcBindingKey) {
    // Goes through getDlcInstallState, so a key this snapshot does not hold is judged on UNKNOWN.
    return getDlcInstallState(dlcBindingKey).isWorking();
  }

  @Override
  public boolean isDiscovering() {
    return overallState.isDiscovering();
  }

  @Override
  public boolean isWorking() {
    return overallState.isWorking();
  }

  @Override
  public boolean isIdle() {
    return overallState.isIdle();
  }

  @Override
  public boolean isBroken() {
    return overallState.isBroken();
  }

  @Override
  public boolean isBrokenIdle() {
    // Matches CHOPS_BROKEN_IDLE exactly, unlike the other queries, which delegate to predicates on
    // OverallState.
    return overallState == OverallState.CHOPS_BROKEN_IDLE;
  }

  @Override
  public String toString() {
    // Prints only the install states, overall state and progress; errors, parents and target
    // versions are left out.
    return MoreObjects.toStringHelper(this)
        .add("dlcInstallStates", dlcInstallStates)
        .add("overallState", overallState)
        .add("progress", getProgress())
        .toString();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // The exact class must match, so a ChopsTransition never equals a ChopsStateImpl, even when
    // its newState would.
    if (o == null || getClass() != o.getClass()) return false;

    ChopsStateImpl that = (ChopsStateImpl) o;

    // targetDlcVersions is left out here and in hashCode. Two snapshots that differ only in target
    // versions are equal and hash alike, which keeps the equals and hashCode contract consistent.
    return dlcError.equals(that.dlcError) &&
           dlcInstallProgress.equals(that.dlcInstallProgress) &&
           dlcInstallStates.equals(that.dlcInstallStates) &&
           dlcParents.equals(that.dlcParents) &&
           overallState == that.overallState &&
           progress.equals(that.progress);
  }

  @Override
  public int hashCode() {
    // Folds the same five fields that equals compares, multiplying by 31 at each step so field
    // order affects the result.
    int result = overallState.hashCode();
    result = 31 * result + dlcInstallStates.hashCode();
    result = 31 * result + dlcInstallProgress.hashCode();
    result = 31 * result + dlcError.hashCode();
    result = 31 * result + dlcParents.hashCode();
    result = 31 * result + progress.hashCode();
    return result;
  }

  @Nonnull
  public ImmutableMap<ChopsDlcToProductBindingKey, Version> getTargetDlcVersions() {
    // Not part of ChopsState, so callers need this concrete type to read target versions.
    return targetDlcVersions;
  }
}
