/*
 * A single shared LicenseKey that stands for a key which failed to parse or check: every accessor
 * returns an empty string, zero or false, so callers get a non-null key that never reports itself
 * valid.
 */
package com.nornetec.arielle.license.model;

public class InvalidLicenseKey implements LicenseKey {
    private static final InvalidLicenseKey INSTANCE = new InvalidLicenseKey();
    /**
     * The private constructor leaves INSTANCE as the only object of this class, so identity
     * comparison against getInstance() is reliable.
     */
    private InvalidLicenseKey() {
    }

    public static LicenseKey getInstance() {
        return INSTANCE;
    }

    @Override
    public String getKeyString() {
        return "";
    }

    @Override
    public String getTypeCode() {
        return "";
    }

    @Override
    public String getProductCode() {
        return "";
    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public String getSha512Base64Hash() {
        return "";
    }

    @Override
    public int getOriginalActivationCount() {
        return 0;
    }

    @Override
    public String getTypeCodeWithoutNumber() {
        return "";
    }
}
