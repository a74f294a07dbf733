package com.nornetec.arielle.model;

import com.nornetec.arielle.model.scores.Score;
import com.nornetec.arielle.model.types.ResultType;

import org.joda.time.DateTime;

/**
 * One value a workload reports: typed by a {@link ResultType}, or custom with its own quantity
 * and unit (then the type is {@link ResultType#UNKNOWN}).
 */
public interface WorkloadResultItem {

  ResultType getResultType();

  Score getAsScore();

  String getQuantity();

  String getUnit();

  double getValue();

  float getFloatValue();

  DateTime getStart();

  DateTime getStop();

  double getDeviation();

  String getRawValue();
}
