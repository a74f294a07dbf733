/*
 * Models one OpenCL device as a mutable bean whose id and name are set after construction and
 * whose scores are added one at a time through addScore.
 */
package com.nornetec.arielle.model;

import com.google.common.base.Objects;

import java.util.ArrayList;
import java.util.List;

/**
 * An OpenCL device of the system, with the scores it got.
 */
public class OpenCLDevice {

  private String id;
  private String name;
  /**
   * Created once and handed out as is by getScores, so a caller that adds to or clears the
   * returned list changes this device.
   */
  private final List<OpenCLDeviceScore> scores = new ArrayList<OpenCLDeviceScore>();

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void addScore(OpenCLDeviceScore score) {
    scores.add(score);
  }

  public List<OpenCLDeviceScore> getScores() {
    return scores;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof OpenCLDevice)) {
      return false;
    }
    OpenCLDevice other = (OpenCLDevice) obj;
    // The score lists compare in order, so the same scores added in a different order make two
    // devices unequal.
    return Objects.equal(id, other.id) && Objects.equal(name, other.name)
        && scores.equals(other.scores);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(id, name, scores);
  }
}
