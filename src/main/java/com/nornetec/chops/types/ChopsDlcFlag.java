package com.nornetec.chops.types;

/**
 * Flags a DLC manifest carries; the same names as the product DB's DlcFlag.
 */
public enum ChopsDlcFlag {
    ONLINE_AUTOINSTALL,
    SIDELOADABLE_AUTOINSTALL,
    HIDDEN,
    PROMO
}
