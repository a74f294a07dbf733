/*
 * Holds the descriptive data of one result type: a constant name, the test/preset types it belongs
 * to, its preset, an XML export name and a UI name. All five fields are final and set only by the
 * constructor, and toString prints all five.
 */
package com.nornetec.arielle.model.types;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

public class ResultTypeNew {

  private final String javaConstantName;
  /**
   * Being an ImmutableSet, it cannot be changed through the getter.
   */
  private final ImmutableSet<TestAndPresetType> testAndPresetTypes;
  private final Preset preset;
  private final String xmlExportName;
  private final String uiName;

  public ResultTypeNew(String javaConstantName, ImmutableSet<TestAndPresetType> testAndPresetTypes, Preset preset, String xmlExportName, String uiName) {
    this.javaConstantName = javaConstantName;
    this.testAndPresetTypes = testAndPresetTypes;
    this.preset = preset;
    this.xmlExportName = xmlExportName;
    this.uiName = uiName;
  }

  public String getXmlExportName() {
    return xmlExportName;
  }

  public String getJavaConstantName() {
    return javaConstantName;
  }

  public ImmutableSet<TestAndPresetType> getTestAndPresetTypes() {
    return testAndPresetTypes;
  }

  public Preset getPreset() {
    return preset;
  }

  public String getUiName() {
    return uiName;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
            .add("javaConstantName", javaConstantName)
            .add("testAndPresetTypes", testAndPresetTypes)
            .add("preset", preset)
            .add("xmlExportName", xmlExportName)
            .add("uiName", uiName)
            .toString();
  }
}
