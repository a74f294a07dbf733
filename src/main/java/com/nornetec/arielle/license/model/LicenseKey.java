package com.nornetec.arielle.license.model;

/**
 * A licence key: its codes, its printed form and whether its checksum verifies.
 */
public interface LicenseKey {

    String getKeyString();

    String getTypeCode();

    String getProductCode();

    boolean isValid();

    String getSha512Base64Hash();

    int getOriginalActivationCount();

    String getTypeCodeWithoutNumber();
}
