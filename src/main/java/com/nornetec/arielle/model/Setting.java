package com.nornetec.arielle.model;

import com.nornetec.arielle.model.types.SettingType;

/**
 * Provides setting information for a work unit in a benchmark.
 * Each setting has a type with identification,
 * basically so that it can be identified for example in XMLs or JSON and it has a value and
 * different ways to get it typed.
 */

public interface Setting {

  SettingType getType();

  Object getValue();

  String getRawName();

  String getStringValue();

  /**
   * ConcreteSetting parses these from getStringValue, returning zero or false for an empty string.
   */
  int getIntValue();

  long getLongValue();

  float getFloatValue();

  double getDoubleValue();

  boolean getBooleanValue();


}
