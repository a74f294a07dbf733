package com.nornetec.chops.service.impl;

import com.nornetec.chops.types.ChopsEnvironment;

import java.util.concurrent.TimeUnit;

/**
 * The production repository; manifest URLs stay the same for five minutes so caches can serve
 * them.
 */
public class ChopsServiceConfigLive extends AbstractServiceConfig {

  public static final String BASE_URL = "https://dlc.chops.example";

  public ChopsServiceConfigLive() {
    super(ChopsEnvironment.LIVE, BASE_URL, TimeUnit.MINUTES.toMillis(5), "live", false);
  }
}
