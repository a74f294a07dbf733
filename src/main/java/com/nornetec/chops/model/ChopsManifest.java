package com.nornetec.chops.model;

import com.nornetec.chops.values.ChopsManifestKey;

/**
 * A manifest of the chops repository: versions, product or DLC manifest.
 */
public interface ChopsManifest {

    ChopsManifestKey getKey();
}
