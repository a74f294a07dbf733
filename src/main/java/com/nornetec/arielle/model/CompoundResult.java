package com.nornetec.arielle.model;

import com.nornetec.arielle.model.scores.Score;

/**
 * A result a workload computes from its other results, with an optional residual.
 */
public interface CompoundResult extends Cloneable {

  String getUnit();

  double getResidual();

  boolean isResidualProvided();

  double getValue();

  /**
   * May be null where the result has no score form.
   */
  Score getAsScore();

  CompoundResult clone();
}
