package com.nornetec.chops.service.impl;

import com.nornetec.chops.types.ChopsEnvironment;

/**
 * The production repository with a new manifest URL every millisecond, so no cache answers.
 */
public class ChopsServiceConfigLiveNoCache extends AbstractServiceConfig {

  public ChopsServiceConfigLiveNoCache() {
    super(ChopsEnvironment.LIVE_NO_CACHE, ChopsServiceConfigLive.BASE_URL, 1, "live", false);
  }
}
