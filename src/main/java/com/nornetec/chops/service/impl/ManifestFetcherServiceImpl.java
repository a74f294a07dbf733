/*
 * Fetches manifest JSON from a configured remote base URL and turns it into one of four manifest
 * types through the JsonService. Each findManifest overload goes through getManifestBytes. That
 * method builds the URL as base/folder/fileName, appends a time-bucketed cache-control parameter
 * and fetches the bytes with the timeout stored in milliseconds. When the fetch gives null, the
 * overload returns null without deserializing.
 */
package com.nornetec.chops.service.impl;

import com.nornetec.chops.model.ChopsDlcManifest;
import com.nornetec.chops.model.ChopsManifest;
import com.nornetec.chops.model.ChopsProductManifest;
import com.nornetec.chops.model.ChopsVersions;
import com.nornetec.chops.model.DisembodiedChunk;
import com.nornetec.chops.service.ChopsServiceConfig;
import com.nornetec.chops.service.JsonService;
import com.nornetec.chops.service.ManifestFetcherService;
import com.nornetec.chops.util.FetchJsonUtil;
import com.nornetec.chops.values.ChopsDlcKey;
import com.nornetec.chops.values.ChopsManifestKey;
import com.nornetec.chops.values.ChopsProductManifestKey;
import com.nornetec.chops.values.ChopsVersionsKey;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A service to fetch {@link ChopsProductManifest} objects from chops cloud front
 */
public class ManifestFetcherServiceImpl implements ManifestFetcherService {

  private static final Logger log = LoggerFactory.getLogger(ManifestFetcherServiceImpl.class);

  private final ChopsServiceConfig config;
  private final JsonService jsonService;

  private final int timeout;

  public ManifestFetcherServiceImpl(ChopsServiceConfig chopsServiceConfig, JsonService jsonService,
                                    int timeout, TimeUnit timeUnit) {
    this.config = chopsServiceConfig;
    this.jsonService = jsonService;
    // The timeout is normalised to milliseconds once here so that every fetch can pass
    // TimeUnit.MILLISECONDS; for example, 5 with SECONDS becomes 5000.
    this.timeout = (int)timeUnit.toMillis(timeout);
  }

  @Override
  public ChopsProductManifest findManifest(ChopsProductManifestKey chopsProductManifestKey) {
    byte[] bytes = getManifestBytes(chopsProductManifestKey);
    return (bytes == null ? null : jsonService.deserializeChopsProductManifest(bytes));
  }

  @Override
  public ChopsDlcManifest<DisembodiedChunk> findManifest(ChopsDlcKey chopsDlcKey) {
    byte[] bytes = getManifestBytes(chopsDlcKey);
    return (bytes == null ? null : jsonService.deserializeChopsDlcManifest(bytes));
  }

  @Override
  public ChopsServiceConfig getChopsServiceConfig() {
    return config;
  }

  @Override
  public ChopsVersions findManifest(ChopsVersionsKey chopsVersionsKey) {
    byte[] bytes = getManifestBytes(chopsVersionsKey);
    return (bytes == null ? null : jsonService.deserializeChopsVersions(bytes));
  }

  @Override
  public ChopsManifest findManifest(ChopsManifestKey chopsManifestKey) {
    byte[] bytes = getManifestBytes(chopsManifestKey);
    // Unlike the other overloads, this one passes the key's type to the deserializer along with
    // the bytes.
    return (bytes == null ? null : jsonService.deserializeChopsManifest(chopsManifestKey.getType(), bytes));
  }

  private byte[] getManifestBytes(ChopsManifestKey chopsManifestKey)  {
    String urlWithCacheControlTimestamp = addCacheControlTimestamp(chopsManifestKey);
    byte[] bytes = FetchJsonUtil.fetchJsonBytes(urlWithCacheControlTimestamp, timeout, TimeUnit.MILLISECONDS);
    return bytes == null ? null : bytes;
  }

  private String addCacheControlTimestamp(ChopsManifestKey chopsManifestKey) {
    // Rounds the current time down to a multiple of the cache TTL, so every request within one TTL
    // window uses the same URL and a new window produces a new one. For example, a TTL of 60000
    // and a time of 1234567 give 1234567 / 60000 = 20, and 20 * 60000 = 1200000.
    String urlAsString = makeUrl(chopsManifestKey) + "?cachecontroltimestamp=" + System.currentTimeMillis() / config.getCacheTtlMs() * config.getCacheTtlMs();
    log.trace("Url with added cache control time stamp: {}", urlAsString);
    return urlAsString;
  }

  /**
   * Package-private rather than private; it joins the base URL for the key's type, the key's
   * folder and its file name with slashes.
   */
  String makeUrl(ChopsManifestKey chopsManifestKey) {
    return config.getCloudfrontManifestsBaseUrl(chopsManifestKey.getType()) + "/" + chopsManifestKey.toFolder() + "/" +
            chopsManifestKey.toFileName();
  }
}
