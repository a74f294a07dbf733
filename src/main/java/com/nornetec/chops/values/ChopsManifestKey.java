package com.nornetec.chops.values;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.nornetec.arielle.util.StringUtils;
import com.nornetec.chops.types.ChopsManifestKeyType;

/**
 * Key identifying a chops manifest of a specific ChopsManifestKeyType.
 */
public interface ChopsManifestKey<T extends ChopsManifestKey> extends Comparable<T> {

  /**
   * Produces the encoded string form of this key, which can be turned back into a key by
   * calling the parse method.
   */
  String toEncodedValue();

  /**
   * Parse encoded value to manifest key.
   */
  T parseEncoded(String encoded);

  ChopsManifestKeyType getType();

  /**
   * Folder to store manifests related to this key.
   * 
   * @return relative path to the folder.
   */
  String toFolder();

  /**
   * May return null, as ChopsDlcToProductBindingKey does.
   */
  String toFileName();

  enum SpecialMode {
    /**
     * RESOLVE_LATEST_BELOW is the only mode for which isRange() is true.
     */
    NONE, RESOLVE_LATEST_BELOW;

    /**
     * Null or empty input gives NONE. Any other value must match a constant name exactly,
     * including case, or an IllegalArgumentException is thrown.
     */
    public static SpecialMode valueOfDefaultNone(String value) {
      if (!StringUtils.isEmptyOrNull(value)) {
        for (SpecialMode m : values()) {
          if (m.name().equals(value)) {
            return m;
          }
        }
        throw new IllegalArgumentException("Unknown SpecialModel:'" + value + "'");
      } else {
        return NONE;
      }
    }

    public boolean isRange() {
      return this == RESOLVE_LATEST_BELOW;
    }
  }

  @JsonIgnore
  SpecialMode getSpecialMode();
}
