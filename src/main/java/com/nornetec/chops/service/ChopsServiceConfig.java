/*
 * Supplies service settings: a factory for chunk fetchers, the environment, base URLs for
 * manifests per key type and for chunks, a cache lifetime in milliseconds, and a distribution id.
 */
package com.nornetec.chops.service;

import com.nornetec.chops.model.Chunk;
import com.nornetec.chops.service.impl.ChunkFetcher;
import com.nornetec.chops.types.ChopsEnvironment;
import com.nornetec.chops.types.ChopsManifestKeyType;

import java.util.concurrent.TimeUnit;

public interface ChopsServiceConfig {

  ChunkFetcher createChunkFetcher(
      ChunkHashService chunkHashService,
      ChunkOutputStream chunkOutputStream,
      int connectionCount, Chunk chunk, int bufferSize, TimeUnit timeUnit);

  ChopsEnvironment getEnvironment();

  String getCloudfrontManifestsBaseUrl(ChopsManifestKeyType type);

  String getCloudfrontChunksBaseUrl();

  long getCacheTtlMs();

  String getCloudfrontDistributionId();

  /**
   * JsonService reads this flag to decide whether unknown JSON properties make deserialization
   * fail.
   */
  boolean getStrictJson();
}
