/*
 * Feature flags, each holding one bit, plus preset bundles whose values are sums of distinct bits
 * and so equal their bitwise OR. BDP_DEFAULTS and PRO_DEFAULTS are both 16+32+64=112.
 */
package com.nornetec.arielle.license.model;

public enum LicenseOption {
    NONE(0),
    USE_NETWORK(1 << 0),
    USE_FLURRY(1 << 1),
    USE_DEV_SERVERS(1 << 2),
    AUTOSUBMIT(1 << 3),
    IMAGE_DUMP_ALLOWED(1 << 4),
    AUTOMATION_INSTALL_ALLOWED(1 << 5),
    CUSTOM_RUN_ALLOWED(1 << 6),
    BDP_DEFAULTS(IMAGE_DUMP_ALLOWED.getValue() + AUTOMATION_INSTALL_ALLOWED.getValue() + CUSTOM_RUN_ALLOWED.getValue()),
    DEV_DEFAULTS(IMAGE_DUMP_ALLOWED.getValue() + AUTOMATION_INSTALL_ALLOWED.getValue() + CUSTOM_RUN_ALLOWED.getValue() + USE_NETWORK.getValue() + AUTOSUBMIT.getValue()),
    PRO_DEFAULTS(IMAGE_DUMP_ALLOWED.getValue() + AUTOMATION_INSTALL_ALLOWED.getValue() + CUSTOM_RUN_ALLOWED.getValue()),
    /**
     * 1+2+8=11: network, Flurry tracking and auto-submit.
     */
    BASIC_DEFAULTS(USE_NETWORK.getValue() + USE_FLURRY.getValue() + AUTOSUBMIT.getValue());

    private final int value;

    private LicenseOption(final int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
