/*
 * Leaf template layer for a single workload type: it has no child layers, only its own settings,
 * and reaches inherited settings through the parent that a WorkloadSetTemplate assigns. Its
 * logging name and custom flag both come from the workload type.
 */
package com.nornetec.arielle.model.structure;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nornetec.arielle.model.types.ResultType;
import com.nornetec.arielle.model.types.WorkloadType;

import java.util.Collection;
import java.util.List;

public class WorkloadTemplate extends TemplateLayer
{
  private WorkloadType workloadType;

  @JsonCreator
  public WorkloadTemplate(
          @JsonProperty("workloadType") WorkloadType workloadType,
          @JsonProperty("settings") Collection<SettingTemplate> settingTemplates)
  {

    super(settingTemplates);
    // The parent stays null until an owning WorkloadSetTemplate sets it, so getSettings on a
    // standalone workload returns only the local list.
    this.workloadType = workloadType;
  }


  @JsonProperty("workloadType")
  public WorkloadType getType()
  {
    return workloadType;
  }

  @JsonIgnore
  public List<ResultType> getResultTypes()
  {
    return null;
  }

  @Override
  public String getLoggingName()
  {
    return workloadType.getName();
  }

  @Override
  public boolean isCustom()
  {
    return workloadType.isCustom();
  }

  @Override
  public String toString()
  {
    return "WorkloadTemplate{" +
            "type=" + workloadType +
            '}';
  }
}
