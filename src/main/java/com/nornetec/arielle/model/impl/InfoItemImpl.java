/*
 * Carries one typed info value that Jackson builds through the annotated constructor from the
 * "type" and "value" JSON properties; it is the class the InfoItem interface is deserialized as.
 */
package com.nornetec.arielle.model.impl;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.nornetec.arielle.model.InfoItem;
import com.nornetec.arielle.model.types.InfoItemType;

/**
 * Immutable info item; items are equal when type and value are.
 */
public class InfoItemImpl implements InfoItem {

  private final InfoItemType type;
  private final String value;

  @JsonCreator
  public InfoItemImpl(@JsonProperty("type") InfoItemType type, @JsonProperty("value") String value) {
    this.type = type;
    this.value = value;
  }

  @Override
  public InfoItemType getType() {
    return type;
  }

  @Override
  public String getValue() {
    return value;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof InfoItemImpl)) {
      return false;
    }
    InfoItemImpl other = (InfoItemImpl) obj;
    return type == other.type && Objects.equal(value, other.value);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(type, value);
  }

  @Override
  public String toString() {
    // Prints in Guava's toStringHelper form, for example InfoItemImpl{type=X, value=Y}.
    return MoreObjects.toStringHelper(this).add("type", type).add("value", value).toString();
  }
}
