/*
 * Enumerates the variants of a series' values, each with a display name and a short name.
 * findByName matches the short name and falls back to RAW when nothing matches.
 */
package com.nornetec.arielle.monitoring;

public enum DataVariant {
  RAW("Raw", ""),
  HIGH("High", "HIGH"),
  LOW("Low", "LOW"),
  AVERAGE("Average", "AVG");

  private final String uiName;
  private final String name;

  DataVariant(String uiName, String name) {
    this.uiName = uiName;
    this.name = name;
  }

  public static DataVariant findByName(String name) {
    DataVariant[] values = values();
    for (DataVariant value : values) {
      if (value.name.equals(name))
        return value;
    }
    return RAW;
  }

  public String getName() {
    return name;
  }

  public String getUiName() {
    return uiName;
  }
}
