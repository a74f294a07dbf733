/*
 * Holds one setting as a SettingType, an untyped value and an optional raw name, and converts the
 * value on demand. Every typed getter goes through getStringValue, so the value's String.valueOf
 * text is parsed on each call, and empty text yields zero or false. Equality is the type plus the
 * raw name, and deepEquals also compares the value text.
 */
package com.nornetec.arielle.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.nornetec.arielle.model.types.SettingType;
import com.nornetec.arielle.util.StringUtils;
import com.google.common.base.Preconditions;

/** Concrete implementation for {@link Setting} to set type and value for a unit in a benchmark. */
public class ConcreteSetting implements Setting {

  private SettingType type = SettingType.UNKNOWN;
  private Object value = "";
  private String rawName = null;

  public ConcreteSetting() {
  }

  public ConcreteSetting(SettingType type, Object value) {
    this.type = type;
    this.value = value;
  }

  @Override
  public SettingType getType() {
    return type;
  }

  public void setType(SettingType type) {
    this.type = type;
  }

  @Override
  public Object getValue() {
    return value;
  }

  public void setValue(Object value) {
    // Rejects null with a NullPointerException. The two-argument constructor does accept null, and
    // getStringValue maps a null value to an empty string.
    Preconditions.checkNotNull(value);
    this.value = value;
  }

  @Override
  public String getRawName() {
    return (rawName != null) ? rawName : type.getName();
  }

  public void setRawName(String rawName) {
    this.rawName = rawName;
  }

  @Override
  public String getStringValue() {
    Object value = getValue();
    return (value != null) ? String.valueOf(value) : "";
  }

  @Override
  @JsonIgnore
  public float getFloatValue() {
    String stringValue = getStringValue();
    // Non-numeric text such as "abc" makes the parse throw NumberFormatException. Only empty text
    // is turned into 0.
    return StringUtils.isNotEmpty(stringValue) ? Float.parseFloat(stringValue) : 0.0f;
  }

  @Override
  @JsonIgnore
  public double getDoubleValue() {
    String stringValue = getStringValue();
    return StringUtils.isNotEmpty(stringValue) ? Double.parseDouble(getStringValue()) : 0.0;
  }

  @Override
  @JsonIgnore
  public int getIntValue() {
    String stringValue = getStringValue();
    return StringUtils.isNotEmpty(stringValue) ? Integer.parseInt(getStringValue()) : 0;
  }

  @Override
  @JsonIgnore
  public long getLongValue() {
    String stringValue = getStringValue();
    return StringUtils.isNotEmpty(stringValue) ? Long.parseLong(getStringValue()) : 0;
  }

  @Override
  @JsonIgnore
  public boolean getBooleanValue() {
    String stringValue = getStringValue();
    // Boolean.parseBoolean gives true only for "true" in any letter case, so text like "yes" or
    // "1" yields false.
    return StringUtils.isNotEmpty(stringValue) ? Boolean.parseBoolean(getStringValue()) : false;
  }

  public static ConcreteSetting of(SettingType type, Object value) {
    return new ConcreteSetting(type, value);
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Only the type is hashed. This stays consistent with equals, which requires equal types and
    // loosens only the raw-name check.
    result = prime * result + ((type == null) ? rawName.hashCode() : type.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    ConcreteSetting other = (ConcreteSetting) obj;
    // A null raw name on either side acts as a wildcard. Settings of one type with raw names null
    // and "x" are equal, but "x" and "y" are not.
    return type == other.type && (rawName == null || other.rawName == null
        || rawName.equals(other.rawName));
  }

  @Override
  public String toString() {
    return "ConcreteSetting [type=" + type + ", value=" + value + "]";
  }

  /**
   * Also compares the string values, so the values 5 and "5" match. A null argument fails the
   * equals check and returns false.
   */
  public boolean deepEquals(ConcreteSetting setting) {
    if(equals(setting)) {
      String value = getStringValue();
      String value2 = setting.getStringValue();
      if (value.equals(value2)) {
        return true;
      }
    }

    return false;
  }
}
