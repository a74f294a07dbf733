package com.nornetec.chops.types;

import java.util.Locale;

/**
 * Kind of a chops manifest. The lower-case name prefixes manifest keys and folders, e.g. "dlc-".
 */
public enum ChopsManifestKeyType {
    DLC,
    PRODUCT,
    VERSIONS;

    public String getLowerCaseName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
