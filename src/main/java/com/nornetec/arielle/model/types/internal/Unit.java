/*
 * Lists measurement units with the English text printed after a formatted value;
 * SimpleDecimalFormatter checks for UNITLESS to skip the suffix.
 */
package com.nornetec.arielle.model.types.internal;

public enum Unit {
  UNITLESS(""),
  POINTS("points"),
  FPS("fps"),
  MB_S("MB/s"), 
  DCPS("Draw Calls/s"), // Draw Calls Per Second
  PERCENTAGE("%"),
  SECONDS("s"),
  BYTES_PER_S("Bytes/s"), 
  MILLISECONDS("ms");

  public final String englishUnit;
  
  private Unit(String englishUnit) {
    this.englishUnit = englishUnit;
  }
  
  public String getEnglishUnit() {
    return this.englishUnit;
  }
}
