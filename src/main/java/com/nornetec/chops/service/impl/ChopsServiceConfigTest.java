package com.nornetec.chops.service.impl;

import com.nornetec.chops.types.ChopsEnvironment;

/**
 * The test repository (DEV and TEST): no caching, and unknown JSON properties are rejected.
 */
public class ChopsServiceConfigTest extends AbstractServiceConfig {

  public static final String BASE_URL = "https://dlc-test.chops.example";

  public ChopsServiceConfigTest() {
    super(ChopsEnvironment.TEST, BASE_URL, 1, "test", true);
  }
}
