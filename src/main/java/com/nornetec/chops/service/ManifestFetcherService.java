/*
 * Manifest lookups overloaded on the key type: each specific key returns its own manifest type,
 * and the general ChopsManifestKey overload returns the plain ChopsManifest interface.
 */
package com.nornetec.chops.service;

import com.nornetec.chops.model.ChopsDlcManifest;
import com.nornetec.chops.model.ChopsManifest;
import com.nornetec.chops.model.ChopsProductManifest;
import com.nornetec.chops.model.ChopsVersions;
import com.nornetec.chops.model.DisembodiedChunk;
import com.nornetec.chops.values.ChopsDlcKey;
import com.nornetec.chops.values.ChopsManifestKey;
import com.nornetec.chops.values.ChopsProductManifestKey;
import com.nornetec.chops.values.ChopsVersionsKey;

/**
 * Fetches manifests from the chops repository. Each lookup returns null when the manifest does
 * not exist there.
 */
public interface ManifestFetcherService {

  ChopsProductManifest findManifest(ChopsProductManifestKey chopsProductManifestKey);

  ChopsDlcManifest<DisembodiedChunk> findManifest(ChopsDlcKey chopsDlcKey);

  ChopsServiceConfig getChopsServiceConfig();

  ChopsVersions findManifest(ChopsVersionsKey chopsVersionsKey);

  /**
   * Overloads are chosen by the key's static type at compile time, so a key held in a
   * ChopsManifestKey variable lands here.
   */
  ChopsManifest findManifest(ChopsManifestKey chopsManifestKey);
}
