package com.nornetec.arielle.license;

/**
 * Gives the one licence manager of the process. It needs no Android context: until a key is
 * registered, and for every key that cannot be verified, it answers with the free licence.
 */
public final class LicenseManagerFactory {

    private static final LicenseManager LICENSE_MANAGER = new LicenseManager();

    private LicenseManagerFactory() {
    }

    public static LicenseManager getLicenseManager() {
        return LICENSE_MANAGER;
    }
}
