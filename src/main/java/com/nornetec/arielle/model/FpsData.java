package com.nornetec.arielle.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One frame-rate reading of a running workload, sent as a JSON event: whether it is a logged
 * (BDP) value, the scene time and the frames per second.
 */
public class FpsData {

  private final boolean bdpLogged;
  private final float sceneTime;
  private final float fps;

  @JsonCreator
  public FpsData(@JsonProperty("bdpLogged") boolean bdpLogged,
      @JsonProperty("sceneTime") float sceneTime, @JsonProperty("fps") float fps) {
    this.bdpLogged = bdpLogged;
    this.sceneTime = sceneTime;
    this.fps = fps;
  }

  public boolean isBdpLogged() {
    return bdpLogged;
  }

  public float getSceneTime() {
    return sceneTime;
  }

  public float getFps() {
    return fps;
  }
}
