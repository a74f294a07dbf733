/*
 * Contract for a node in a tree of settings: it keeps its own local settings, knows its parent,
 * and answers typed lookups that fall back to a caller-supplied default. The local list is edited
 * by type through remove, replace and set.
 */
package com.nornetec.arielle.model.structure;

import com.nornetec.arielle.model.Setting;
import com.nornetec.arielle.model.types.SettingType;
import com.google.common.collect.ImmutableList;

public interface SettingSource<T extends Setting>
{
  ImmutableList<T> getLocalSettings();

  T getSettingByType(SettingType type);

  int getIntSetting(SettingType config, int defaultValue);

  boolean getBooleanSetting(SettingType config, boolean defaultValue);

  String getStringSetting(SettingType config, String defaultValue);

  void setParent(SettingSource<T> structure);

  SettingSource<T> getParent();

  void removeSettingByType(SettingType type);

  void setSettings(ImmutableList<T> settings);

  void setSetting(T setting);

  ImmutableList<T> getSettings();

}
