package com.nornetec.chops.service.impl;

import com.nornetec.chops.types.ChopsEnvironment;

/**
 * No network use: discovery and update refuse before any URL is built.
 */
public class ChopsServiceConfigNoNet extends AbstractServiceConfig {

  public ChopsServiceConfigNoNet() {
    super(ChopsEnvironment.NO_NET, ChopsServiceConfigLive.BASE_URL, 1, "none", false);
  }
}
