/*
 * Tracks one update run: a state that starts as COMPLETED, the DLC key being updated, and the
 * chunks downloaded so far. Callers read the chunks as an immutable snapshot and change them only
 * through setDownloadedChunks or addDownloadedChunk.
 */
package com.nornetec.chops.engine.impl;

import com.nornetec.chops.engine.UpdateCallback;
import com.nornetec.chops.model.FileSystemChunk;
import com.nornetec.chops.values.ChopsDlcKey;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The model class holds Chops Engine state.
 *
 */
public class UpdateStateModel {

  private UpdateCallback.UpdateState state = UpdateCallback.UpdateState.COMPLETED;
  private ChopsDlcKey key;
  private List<FileSystemChunk> downloadedChunks = new ArrayList<>();

  public UpdateStateModel() {
  }

  public UpdateStateModel(UpdateStateModel copyOf) {
    this.state = copyOf.state;
    // The snapshot is copied into a new mutable list, so chunks added to this copy do not appear
    // in the source model.
    this.downloadedChunks = Lists.newArrayList(copyOf.getDownloadedChunks());
    this.key = copyOf.key;
  }

  public UpdateStateModel(ChopsDlcKey key) {
    this.key = key;
  }

  public void setState(UpdateCallback.UpdateState state) {
    this.state = state;
  }

  public UpdateCallback.UpdateState getState() {
    return state;
  }

  public ChopsDlcKey getKey() {
    return key;
  }

  public ImmutableList<FileSystemChunk> getDownloadedChunks() {
    return ImmutableList.copyOf(downloadedChunks);
  }

  public void setDownloadedChunks(Collection<FileSystemChunk> chunks) {
    // Copies into a fresh list, so later addDownloadedChunk calls never change the caller's
    // collection.
    this.downloadedChunks = new ArrayList<>(chunks);
  }

  public void addDownloadedChunk(FileSystemChunk fsc) {
    this.downloadedChunks.add(fsc);
  }
}
