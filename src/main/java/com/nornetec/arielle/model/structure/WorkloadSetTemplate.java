/*
 * Middle template layer: a workload set of a given type that holds workload templates plus its own
 * settings. The constructor makes itself the parent of each workload, so a workload's setting
 * lookups can fall back to this set and, through this set's parent, to the preset. The logging
 * name and the custom flag both come from the set type.
 */
package com.nornetec.arielle.model.structure;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nornetec.arielle.model.types.WorkloadSetType;
import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.List;

public class WorkloadSetTemplate extends TemplateLayer
{
  WorkloadSetType setType;
  private ImmutableList<WorkloadTemplate> workloads;

  @JsonCreator
  public WorkloadSetTemplate(
          @JsonProperty("setType") WorkloadSetType type,
          @JsonProperty("workloads") Collection<WorkloadTemplate> workloads,
          @JsonProperty("settings") Collection<SettingTemplate> settingTemplates)
  {
    super(settingTemplates);
    this.setType = type;
    // copyOf throws NullPointerException on a null collection or a null element.
    this.workloads = ImmutableList.copyOf(workloads);
    for (WorkloadTemplate wl : workloads)
    {
      wl.setParent(this);
    }
  }


  @JsonProperty("setType")
  public WorkloadSetType getType()
  {
    return setType;
  }

  public List<WorkloadTemplate> getWorkloads()
  {
    // The list is immutable, so adding through the List type throws UnsupportedOperationException.
    return workloads;
  }

  @Override
  public String getLoggingName()
  {
    return setType.getName();
  }

  @Override
  public boolean isCustom()
  {
    return setType.isCustom();
  }

  @Override
  public String toString()
  {
    return "WorkloadSetTemplate{" +
            "type=" + setType +
            ", workloads=" + workloads +
            '}';
  }

}
