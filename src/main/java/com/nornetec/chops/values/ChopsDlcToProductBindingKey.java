/*
 * Refers to a DLC by name only, with no version, giving one key per DLC for binding it to a
 * product. Its encoded and JSON form is the bare name, and its folder is built exactly as
 * ChopsDlcKey.toFolder builds it, so a DLC and its binding share a folder. Special mode is always
 * NONE.
 */
package com.nornetec.chops.values;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonValue;
import com.nornetec.chops.constants.ChopsConstants;
import com.nornetec.chops.types.ChopsManifestKeyType;
import com.google.common.base.Preconditions;
import com.google.common.collect.ComparisonChain;

import javax.annotation.concurrent.Immutable;

/**
 * Binds DLC to Chops product.
 */
@Immutable
public final class ChopsDlcToProductBindingKey implements ChopsManifestKey<ChopsDlcToProductBindingKey>, Comparable<ChopsDlcToProductBindingKey> {
  /**
   * Built by the private constructor, which skips the null and empty-name checks.
   */
  public static final ChopsDlcToProductBindingKey UNKNOWN_INSTANCE = new ChopsDlcToProductBindingKey();
  private final String name;

  public ChopsDlcToProductBindingKey(ChopsDlcToProductBindingKey manifestKey) {
    this(manifestKey.name);
  }

  @JsonCreator
  public ChopsDlcToProductBindingKey(String name) {
    super();
    // A null name throws NullPointerException; an empty name fails isValid and throws
    // IllegalArgumentException.
    Preconditions.checkNotNull(name);
    this.name = name;
    if (!isValid()) {
      throw new IllegalArgumentException("Trying to construct invalid ChopsDlcKey " + this);
    }
  }

  private ChopsDlcToProductBindingKey() {
    name = "UNKNOWN_DLC_NAME";
  }

  public boolean isValid() {
    return name.length() > 0;
  }

  @JsonIgnore
  public String getName() {
    return name;
  }  
  
  @Override
  public ChopsDlcToProductBindingKey parseEncoded(String encoded) {
    // Since the encoded form is the name itself, parsing is just the validating constructor, so
    // parseEncoded("") throws.
    return new ChopsDlcToProductBindingKey(encoded);
  }
  
  @Override
  public int compareTo(ChopsDlcToProductBindingKey that) {
    // Orders by name alone, matching equals and hashCode.
    return ComparisonChain.start()
        .compare(this.name, that.name)
        .result();
  }
  
  @Override
  public String toFolder() {
    return "dlcmanifests" + ChopsConstants.FILE_SEPARATOR +
        this.toDlcFolderPrefix() + this.getName();
  }
  
  private String toDlcFolderPrefix() {
      return getType().getLowerCaseName() + "-";
  }

  @Override
  public ChopsManifestKeyType getType() {
    return ChopsManifestKeyType.DLC;
  }
  
  @Override
  public int hashCode() {
    
    return 31 + ((name == null) ? 0 : name.hashCode());
  }
  
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (!(obj instanceof ChopsDlcToProductBindingKey)) {
      return false;
    }
    ChopsDlcToProductBindingKey other = (ChopsDlcToProductBindingKey) obj;
    if (name == null) {
      if (other.name != null) {
        return false;
      }
    } else if (!name.equals(other.name)) {
      return false;
    }
    return true;
  }

  @Override
  @JsonValue
  public String toEncodedValue() {
    return getName();
  }

  @Override
  public String toFileName() {
    return null;
  }
  
  @Override
  public String toString() {
    return name;
  }

  @Override
  public SpecialMode getSpecialMode() {
    return SpecialMode.NONE;
  }
}
