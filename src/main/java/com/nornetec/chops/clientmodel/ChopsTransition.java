/*
 * Pairs a previous and a new state snapshot. Every ChopsState query is answered from the new side,
 * so a transition can be passed wherever a current state is expected. Its extra predicates compare
 * the two sides to detect edges, such as discovery stopping, DLC work starting or stopping,
 * entering idle or broken idle, or a cancel ending. An edge is reported only on the transition
 * where the change happens, not while the new condition lasts. getChangedInstallStates finds which
 * DLC keys differ between the two install-state maps, and toString uses it to print only what
 * changed.
 */
package com.nornetec.chops.clientmodel;

import com.nornetec.chops.progress.Progress;
import com.nornetec.chops.values.ChopsDlcToProductBindingKey;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

@Immutable
public final class ChopsTransition implements ChopsState {

  @Nonnull
  private final ChopsState prevState;
  @Nonnull
  private final ChopsState newState;

  /**
   * Both sides are the same empty snapshot, so every edge predicate is false and
   * getChangedInstallStates is empty.
   */
  public static final ChopsTransition EMPTY = new ChopsTransition(
          ChopsStateImpl.EMPTY,
          ChopsStateImpl.EMPTY
  );

  public ChopsTransition(ChopsState prevState,
                         ChopsState newState) {
    Preconditions.checkNotNull(prevState);
    Preconditions.checkNotNull(newState);
    this.prevState = prevState;
    this.newState = newState;
  }

  @Override
  public String toString() {
    // Appends each part only when it differs, e.g. "{IDLE -> DISCOVERING, 0% -> 5%, k:A -> B}".
    // When the overall state is unchanged, the string starts with the ", " of the next part.
    StringBuffer buf = new StringBuffer("{");

    if (prevState.getOverallState() != newState.getOverallState()) {
      buf.append(prevState.getOverallState().toString());
      buf.append(" -> ");
      buf.append(newState.getOverallState().toString());
    }

    if (prevState.getProgress().getPercentage() != newState.getProgress().getPercentage()) {
      buf.append(", ");
      buf.append(prevState.getProgress().getPercentage());
      buf.append("% -> ");
      buf.append(newState.getProgress().getPercentage());
      buf.append("%");
    }

    for (ChopsDlcToProductBindingKey changedDlcBindingKey : getChangedInstallStates()) {
      buf.append(", ");
      buf.append(changedDlcBindingKey.toString());
      buf.append(":");
      buf.append(prevState.getDlcInstallState(changedDlcBindingKey));
      buf.append(" -> ");
      buf.append(newState.getDlcInstallState(changedDlcBindingKey));
    }
    buf.append("}");
    return buf.toString();
  }

  public ImmutableSet<ChopsDlcToProductBindingKey> getChangedInstallStates() {

    // The symmetric difference keeps entries present on one side only, which covers keys that were
    // added, removed or changed value. For prev {a=X, b=Y} and new {a=X, b=Z, c=W}, it yields b=Y,
    // b=Z and c=W.
    Sets.SetView<Map.Entry<ChopsDlcToProductBindingKey, InstallState>> dlcStatesDiff =
        Sets.symmetricDifference(
            prevState.getDlcInstallStateMap().entrySet(),
            newState.getDlcInstallStateMap().entrySet());

    ImmutableSet.Builder<ChopsDlcToProductBindingKey> changedDlcBindingKeysBuilder =
        ImmutableSet.builder();
    for (Map.Entry<ChopsDlcToProductBindingKey, InstallState> e : dlcStatesDiff) {
      // Each changed key shows up once per side, so the set builder collapses them; the example
      // above ends as {b, c}.
      changedDlcBindingKeysBuilder.add(e.getKey());
    }
    return changedDlcBindingKeysBuilder.build();
  }

  @Nonnull
  public ChopsState getNewState() {
    return newState;
  }

  @Nonnull
  public ChopsState getPrevState() {
    return prevState;
  }

  @Override
  @Nonnull
  public Progress getProgress() {
    return newState.getProgress();
  }

  @Override
  @Nonnull
  public InstallState getDlcInstallState(ChopsDlcToProductBindingKey dkcKey) {
    return newState.getDlcInstallState(dkcKey);
  }

  @Override
  @Nonnull
  public ImmutableMap<ChopsDlcToProductBindingKey, InstallState> getDlcInstallStateMap() {
    return newState.getDlcInstallStateMap();
  }

  @Override
  @Nonnull
  public Progress getDlcProgress(String dlcName) {
    return newState.getDlcProgress(dlcName);
  }

  @Override
  @Nonnull
  public Progress getDlcProgress(ChopsDlcToProductBindingKey dkcKey) {
    return newState.getDlcProgress(dkcKey);
  }

  @Override
  @Nonnull
  public String getDlcError(ChopsDlcToProductBindingKey dkcKey) {
    return newState.getDlcError(dkcKey);
  }

  @Override
  @Nonnull
  public ImmutableMultimap<ChopsDlcToProductBindingKey, ChopsDlcToProductBindingKey> getChainedDlcParentMap() {
    return newState.getChainedDlcParentMap();
  }

  @Override
  @Nonnull
  public OverallState getOverallState() {
    return newState.getOverallState();
  }

  public boolean isStopDiscovery() {
    // True only on the step that leaves discovery; later transitions that stay out of discovery
    // return false.
    return prevState.getOverallState().isDiscovering() && !newState.getOverallState().isDiscovering();
  }

  public boolean isStartWorkingOnDlcs() {
    return !prevState.getOverallState().isWorkingOnDlcs() && newState.getOverallState().isWorkingOnDlcs();
  }

  public boolean isFromTo(OverallState from, OverallState to) {
    return prevState.getOverallState() == from && newState.getOverallState() == to;
  }

  public boolean isStopWorkingOnDlcs() {
    return prevState.getOverallState().isWorkingOnDlcs() && !newState.getOverallState().isWorkingOnDlcs();
  }

  public boolean isStopWorkOnDlc(ChopsDlcToProductBindingKey dlc) {
    // Needs the new install state to count as installed. The per-key isStopWorkingOnDlc below
    // needs only idle, so the two can disagree.
    return (prevState.getDlcInstallState(dlc).isWorking() && newState.getDlcInstallState(dlc).isInstalled()) ||
           (prevState.getDlcInstallState(dlc).isInstalling() && newState.getDlcInstallState(dlc).isInstalled());
 }

  public boolean isWorkingOnDlcs() {
    return newState.getOverallState().isWorkingOnDlcs();
  }

  public boolean isStartIdle() {
    return !prevState.getOverallState().isIdle() && newState.getOverallState().isIdle();
  }

  public boolean isStopIdle() {
    return prevState.getOverallState().isIdle() && !newState.getOverallState().isIdle();
  }

  /**
   * Return true if transition stopped working on at least one of the Dlc in the collection
   * and none of the others is still being worked on
   * @param queryDlcBindingKeys Dlc collection
   * @return True or false depending on result.
   */
  public boolean isStopWorkingOnDlcs(
      Collection<ChopsDlcToProductBindingKey> queryDlcBindingKeys) {

    // The else-if means a key that just stopped is never also counted as still working.
    int stillWorking = 0;
    int justStoppedWorking = 0;
    for(ChopsDlcToProductBindingKey dlcBindingKey : queryDlcBindingKeys) {
      if(isStopWorkingOnDlc(dlcBindingKey)) {
        justStoppedWorking++;
      } else if(isWorkingOnDlc(dlcBindingKey)) {
        stillWorking++;
      }
    }
    // Needs at least one key to stop and none still working. For {a, b, c} with a stopping, b idle
    // and c working, the result is false; an empty collection also gives false.
    return justStoppedWorking > 0 && stillWorking == 0;
  }

  @Override
  public boolean isWorkingOnDlc(ChopsDlcToProductBindingKey dlcBindingKey) {
    return newState.isWorkingOnDlc(dlcBindingKey);
  }

  @Override
  public boolean isDiscovering() {
    return getOverallState().isDiscovering();
  }

  @Override
  public boolean isWorking() {
    return getOverallState().isWorking();
  }

  @Override
  public boolean isIdle() {
    return getOverallState().isIdle();
  }

  public boolean isStartWorkingOnDlc(ChopsDlcToProductBindingKey dlcBindingKey) {
    InstallState prevDlcState = prevState.getDlcInstallState(dlcBindingKey);
    InstallState newDlcState = newState.getDlcInstallState(dlcBindingKey);
    // Read through getDlcInstallState, so a key missing from prevState is judged on whatever
    // default that state returns.
    return prevDlcState.isIdle() && newDlcState.isWorking();
  }

  public boolean isStopWorkingOnDlc(ChopsDlcToProductBindingKey dlcBindingKey) {
    InstallState prevDlcState = prevState.getDlcInstallState(dlcBindingKey);
    InstallState newDlcState = newState.getDlcInstallState(dlcBindingKey);
    return prevDlcState.isWorking() && newDlcState.isIdle();
  }

  public boolean isCancelled() {
    // True when a cancel completes, meaning the previous overall state was canceling and the new
    // one is idle.
    return
        newState.getOverallState().isIdle() &&
        prevState.getOverallState().isCanceling();
  }

  public boolean isEnterBrokenIdle() {
    // Edge into broken idle only; a transition from broken idle to broken idle gives false.
    return !prevState.isBrokenIdle() && newState.isBrokenIdle();
  }

  @Override
  public boolean isBroken() {
    return newState.isBroken();
  }

  @Override
  public boolean isBrokenIdle() {
    return newState.isBrokenIdle();
  }

  /**
   * Return true if transition began working on at least one of the Dlc in queryDlcBindingKeys
   * and none of the others was already being worked on
   * @param queryDlcBindingKeys Dlc collection
   * @return True or false depending on result.
   */
  public boolean isStartWorkingOnDlcs(
      Collection<ChopsDlcToProductBindingKey> queryDlcBindingKeys) {
    // alreadyWorking counts keys that are working in the new state without having just started,
    // including keys that were working before.
    int alreadyWorking = 0;
    int justStartedWorking = 0;
    for(ChopsDlcToProductBindingKey dlcBindingKey : queryDlcBindingKeys) {
      if(isStartWorkingOnDlc(dlcBindingKey)) {
        justStartedWorking++;
      } else if(isWorkingOnDlc(dlcBindingKey)) {
        alreadyWorking++;
      }
    }
    // For {a, b} with a going from idle to working and b working on both sides, this gives false;
    // an empty collection also gives false.
    return justStartedWorking > 0 && alreadyWorking == 0;
  }

  /**
   * Return true if transition is working on one of the DLC in queryDlcBindingKeys
   * @param queryDlcBindingKeys Dlc collection
   * @return boolean
   */
  public boolean isWorkingOnDlcs(
      Collection<ChopsDlcToProductBindingKey> queryDlcBindingKeys) {
    boolean isWorkingOnADlc = false;
    for(ChopsDlcToProductBindingKey dlcBindingKey : queryDlcBindingKeys) {
      // Checks only the new state and stops at the first working key; an empty collection gives
      // false.
      InstallState newDlcState = newState.getDlcInstallState(dlcBindingKey);
      if(newDlcState.isWorking()) {
        isWorkingOnADlc = true;
        break;
      }
    }
    return isWorkingOnADlc;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    ChopsTransition that = (ChopsTransition) o;

    // Order matters: swapping prevState and newState gives a different transition unless both
    // sides are equal.
    return newState.equals(that.newState) && prevState.equals(that.prevState);
  }

  @Override
  public int hashCode() {
    int result = prevState.hashCode();
    result = 31 * result + newState.hashCode();
    return result;
  }
}
