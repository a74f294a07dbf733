package com.nornetec.chops.service.impl;

import com.nornetec.chops.model.Chunk;
import com.nornetec.chops.service.ChopsServiceConfig;
import com.nornetec.chops.service.ChunkHashService;
import com.nornetec.chops.service.ChunkOutputStream;
import com.nornetec.chops.types.ChopsEnvironment;
import com.nornetec.chops.types.ChopsManifestKeyType;

import java.util.concurrent.TimeUnit;

/**
 * Settings shared by the environments. Every manifest type is under the repository URL, and the
 * chunks are under "<repository URL>/chunks". The system property {@value #BASE_URL_PROPERTY},
 * when set, replaces the environment's repository URL, e.g. with a local test-data server.
 */
public abstract class AbstractServiceConfig implements ChopsServiceConfig {

  public static final String BASE_URL_PROPERTY = "chops.baseUrl";

  private final ChopsEnvironment environment;
  private final String baseUrl;
  private final long cacheTtlMs;
  private final String distributionId;
  private final boolean strictJson;

  protected AbstractServiceConfig(ChopsEnvironment environment, String baseUrl, long cacheTtlMs,
                                  String distributionId, boolean strictJson) {
    this.environment = environment;
    this.baseUrl = System.getProperty(BASE_URL_PROPERTY, baseUrl);
    this.cacheTtlMs = cacheTtlMs;
    this.distributionId = distributionId;
    this.strictJson = strictJson;
  }

  /**
   * connectionCount is unused: one connection fetches one chunk.
   */
  @Override
  public ChunkFetcher createChunkFetcher(ChunkHashService chunkHashService, ChunkOutputStream chunkOutputStream,
                                         int connectionCount, Chunk chunk, int timeout, TimeUnit timeUnit) {
    return new ChunkFetcher(getCloudfrontChunksBaseUrl(), chunkHashService, chunkOutputStream, chunk, timeout, timeUnit);
  }

  @Override
  public ChopsEnvironment getEnvironment() {
    return environment;
  }

  @Override
  public String getCloudfrontManifestsBaseUrl(ChopsManifestKeyType type) {
    return baseUrl;
  }

  @Override
  public String getCloudfrontChunksBaseUrl() {
    return baseUrl + "/chunks";
  }

  @Override
  public long getCacheTtlMs() {
    return cacheTtlMs;
  }

  @Override
  public String getCloudfrontDistributionId() {
    return distributionId;
  }

  @Override
  public boolean getStrictJson() {
    return strictJson;
  }
}
