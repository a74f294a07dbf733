package com.nornetec.arielle.model.types;

/**
 * How a benchmark test came to be in a run: selected by the user (EXPLICIT), run because another
 * selected test needs it (IMPLICIT), or not run (NONE). The names are written into the run XML.
 */
public enum TestRunType {
  UNKNOWN,
  NONE,
  IMPLICIT,
  EXPLICIT;

  public boolean isSelectedToRun() {
    return this == EXPLICIT || this == IMPLICIT;
  }

  public boolean isExplicitlySelectedToRun() {
    return this == EXPLICIT;
  }
}
