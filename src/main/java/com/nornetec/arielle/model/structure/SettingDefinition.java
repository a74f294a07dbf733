package com.nornetec.arielle.model.structure;

import com.nornetec.arielle.model.ConcreteSetting;

/**
 * A setting as a test definition declares it: its classifier, and the concrete setting a run
 * gets from it.
 */
public interface SettingDefinition
{
  SettingClassifier getSettingClassifier();

  ConcreteSetting toModelSetting();
}
