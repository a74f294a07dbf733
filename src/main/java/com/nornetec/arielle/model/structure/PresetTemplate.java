/*
 * Top template layer: a preset that holds workload set templates plus its own settings. The
 * constructor makes this preset the parent of each workload set, so setting lookups in a workload
 * set can reach the preset's settings. testAndPresetType is not read from JSON and stays null
 * until setTestAndPresetType is called, which also overwrites presetType from it. The logging name
 * and the set of workload set types both come from the workload sets list.
 */
package com.nornetec.arielle.model.structure;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.arielle.model.types.WorkloadSetType;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.Collection;

public class PresetTemplate extends TemplateLayer
{
  private TestAndPresetType testAndPresetType;
  /**
   * Still read by isCustom and written to JSON as "presetType".
   */
  @Deprecated
  private Preset presetType;
  private ImmutableList<WorkloadSetTemplate> workloadSets;

  @JsonCreator
  public PresetTemplate(
          @JsonProperty("presetType") Preset presetType,
          @JsonProperty("workloadSets") Collection<WorkloadSetTemplate> workloadSets,
          @JsonProperty("settings") Collection<SettingTemplate> settingTemplates)
  {
    super(settingTemplates);
    this.presetType = presetType;
    // copyOf throws NullPointerException on a null collection or a null element, before any parent
    // is set.
    this.workloadSets = ImmutableList.copyOf(workloadSets);
    for (WorkloadSetTemplate wl : workloadSets)
    {
      wl.setParent(this);
    }

  }

  public void setTestAndPresetType(TestAndPresetType testAndPresetType)
  {
    // UNKNOWN fails with IllegalArgumentException before either field changes.
    Preconditions.checkArgument(testAndPresetType != TestAndPresetType.UNKNOWN);
    this.presetType = testAndPresetType.getPreset();
    this.testAndPresetType = testAndPresetType;
  }

  public ImmutableList<WorkloadSetTemplate> getWorkloadSets()
  {
    return workloadSets;
  }

  @JsonIgnore
  public ImmutableSet<WorkloadSetType> getWorkloadSetTypes()
  {
    // The set builder drops repeated types and keeps first-seen order, so two workload sets of the
    // same type give one entry.
    ImmutableSet.Builder<WorkloadSetType> builder = new ImmutableSet.Builder<>();
    for (WorkloadSetTemplate wl : workloadSets)
    {
      builder.add(wl.getType());
    }
    return builder.build();
  }

  @Override
  public String getLoggingName()
  {
    // Rendered as the set's toString, a bracketed comma-separated list of the types.
    return getWorkloadSetTypes().toString();
  }

  @Override
  public boolean isCustom()
  {
    return presetType.isCustom();
  }

  @Deprecated
  @JsonProperty("presetType")
  public Preset getType()
  {
    return presetType;
  }

  public TestAndPresetType getTestAndPresetType()
  {
    return testAndPresetType;
  }

  @Override
  public String toString()
  {
    return MoreObjects.toStringHelper(this)
        .add("workloadSets", workloadSets)
        .add("presetType", presetType)
        .add("testAndPresetType", testAndPresetType)
        .toString();
  }


}
