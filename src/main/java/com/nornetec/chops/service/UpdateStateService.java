/*
 * Declares local update state operations: listing installed DLC names and manifests, storing an
 * UpdateStateModel and looking one up by DLC key, finding side-loadable files and packages for a
 * product manifest key, giving the update file root folder, writing a local manifest, checking the
 * installed manifest against a given one, and collecting file system chunks from a manifest.
 */
package com.nornetec.chops.service;

import com.nornetec.chops.engine.impl.UpdateStateModel;
import com.nornetec.chops.enginemodel.SideLoadablePackage;
import com.nornetec.chops.model.ChopsDlcManifest;
import com.nornetec.chops.model.Chunk;
import com.nornetec.chops.model.DisembodiedChunk;
import com.nornetec.chops.model.FileSystemChunk;
import com.nornetec.chops.progress.UpdateProgressModel;
import com.nornetec.chops.values.ChopsDlcKey;
import com.nornetec.chops.values.ChopsProductManifestKey;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface UpdateStateService {

  Collection<String> getInstalledDlcNames();

  void setUpdateState(UpdateStateModel updateStateModel);

  UpdateStateModel getUpdateState(ChopsDlcKey dlcKey);

  ImmutableList<File> getSideLoadableFiles(ChopsProductManifestKey productManifest);

  /**
   * Takes a progress model that implementations can feed, and may block, since it can throw
   * InterruptedException.
   */
  List<SideLoadablePackage> getSideLoadablePackages(UpdateProgressModel progressModel, ChopsProductManifestKey productManifestKey) throws InterruptedException;

  File getUpdateFileRootPath();

  void setLocalManifest(ChopsDlcManifest<DisembodiedChunk> chopsDlcManifest) throws IOException;

  boolean checkInstalledManifest(ChopsDlcManifest<DisembodiedChunk> dlcManifestInCloud) throws IOException;

  /**
   * Results go into the caller's set rather than a return value.
   */
  void fillChunkSets(Set<FileSystemChunk> fileSystemChunks, ChopsDlcManifest<? extends Chunk> dlcManifest);

  ImmutableMap<ChopsDlcKey, ChopsDlcManifest<DisembodiedChunk>> getInstalledManifests() throws IOException;

  ChopsDlcManifest<DisembodiedChunk> getInstalledManifest(String dlcName) throws IOException;

}
