/*
 * Base of the template tree of presets, workload sets and workloads: each layer keeps an immutable
 * list of its own SettingTemplates and an optional parent layer. getSettings merges local and
 * inherited settings, with local ones winning by type, and the typed lookups hand the local list
 * and the parent to SettingUtil. The mutators never edit a list in place; they build a new
 * immutable list and swap the field. The parent link is not serialized, so the constructors of the
 * layers that own children rebuild it.
 */
package com.nornetec.arielle.model.structure;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nornetec.arielle.model.ConcreteSetting;
import com.nornetec.arielle.model.types.SettingType;
import com.nornetec.arielle.util.SettingUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.Collection;

public abstract class TemplateLayer implements SettingSource<SettingTemplate>
{
  /**
   * Null for the top layer; set by the constructor of the owning layer.
   */
  @JsonIgnore
  private SettingSource<SettingTemplate> parent;

  @JsonIgnore
  public abstract String getLoggingName();

  @JsonIgnore
  public abstract boolean isCustom();
  @JsonProperty("settings")
  private ImmutableList<SettingTemplate> settingTemplates;

  public TemplateLayer(Collection<SettingTemplate> settingTemplates)
  {
    this.settingTemplates = ImmutableList.copyOf(settingTemplates);

  }

  @Override
  @JsonIgnore
  public ImmutableList<SettingTemplate> getLocalSettings()
  {
    return settingTemplates;
  }

  @Override
  @JsonIgnore
  public ImmutableList<SettingTemplate> getSettings()
  {
    // A set builder is used because SettingTemplate equality is by type alone: local entries go in
    // first, so when a parent has a setting of the same type the child's is kept and the parent's
    // dropped, e.g. local [A=5] over parent [A=10, B] gives [A=5, B]. Calling getSettings on the
    // parent merges the whole chain up to the root.
    ImmutableSet.Builder<SettingTemplate> builder = ImmutableSet.builder();
    builder.addAll(settingTemplates);
    if(getParent() != null) builder.addAll(getParent().getSettings());
    return ImmutableList.copyOf(builder.build());
  }

  @Override
  public void removeSettingByType(SettingType type)
  {
    ImmutableList.Builder<SettingTemplate> builder = ImmutableList.builder();
    // Removes every entry of that type; if there is none, the list is rebuilt unchanged.
    for (SettingTemplate setting : settingTemplates)
    {
      if(setting.getType() != type)
      {
        builder.add(setting);
      }
    }
    settingTemplates = builder.build();
  }

  @Override
  public void setSettings(ImmutableList<SettingTemplate> settingTemplates )
  {
    this.settingTemplates = settingTemplates;
  }

  @Override
  public void setSetting(SettingTemplate settingTemplate )
  {
    // The new setting is put first, so it replaces any local one of the same type and ends up
    // first in the list; build() rejects duplicate keys, so two existing entries sharing a type
    // would make it throw IllegalArgumentException.
    ImmutableMap.Builder<SettingType, SettingTemplate> builder = ImmutableMap.builder();
    builder.put(settingTemplate.getType(), settingTemplate);
    for(SettingTemplate s : settingTemplates)
    {
      if(s.getType() != settingTemplate.getType())
      {
        builder.put(s.getType(), s);
      }
    }
    settingTemplates = ImmutableList.copyOf(builder.build().values());
  }

  @JsonIgnore
  public ImmutableList<ConcreteSetting> getModelSettings()
  {
    // Only local settings are converted; inherited ones are left out.
    ImmutableList.Builder<ConcreteSetting> builder = ImmutableList.builder();
    for (SettingTemplate settingTemplate : settingTemplates)
    {
      builder.add(settingTemplate.toModelSetting());
    }
    return builder.build();
  }

  @Override
  @JsonIgnore
  public SettingTemplate getSettingByType(SettingType type)
  {
    return SettingUtil.findStructureSettingByType(settingTemplates, parent, type);
  }

  @Override
  public void setParent(SettingSource<SettingTemplate> parent)
  {
    this.parent = parent;
  }

  @Override
  public SettingSource<SettingTemplate> getParent()
  {
    return parent;
  }

  @Override
  @JsonIgnore
  public int getIntSetting(SettingType type, int defaultValue)
  {
    return SettingUtil.getIntStructureSetting(settingTemplates, parent, type, defaultValue);
  }

  @Override
  @JsonIgnore
  public boolean getBooleanSetting(SettingType type, boolean defaultValue)
  {
    return SettingUtil.getBooleanStructureSetting(settingTemplates, parent, type, defaultValue);
  }

  @Override
  @JsonIgnore
  public String getStringSetting(SettingType type, String defaultValue)
  {
    return SettingUtil.getStringStructureSetting(settingTemplates, parent, type, defaultValue);
  }
}
