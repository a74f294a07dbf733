/*
 * Parsed license key carrying a product, a license type, the raw key and its hashed form, all
 * final. Missing arguments default to Product.UNKNOWN, BASIC and empty strings. LicenseInfoImpl
 * reads product, type and registration status through this class.
 */
package com.nornetec.arielle.license.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.nornetec.arielle.model.types.Product;

public class ParsedLicenseKey {

    private static final String EMPTY_KEY_VALUE = "";
    public static final ParsedLicenseKey EMPTY_LICENSE_KEY = new ParsedLicenseKey(Product.UNKNOWN, LicenseType.BASIC, EMPTY_KEY_VALUE, EMPTY_KEY_VALUE);
    private final Product product;
    private final LicenseType licenseType;
    private final String key;
    private final String hashedKey;

    public ParsedLicenseKey() {
        this(Product.UNKNOWN, LicenseType.BASIC, EMPTY_KEY_VALUE, EMPTY_KEY_VALUE);
    }

    public ParsedLicenseKey(final Product product) {
        this(product, LicenseType.BASIC, EMPTY_KEY_VALUE, EMPTY_KEY_VALUE);
    }

    public ParsedLicenseKey(final Product product, final LicenseType licenseType, final String key, final String hashedKey) {
        this.product = product;
        this.licenseType = licenseType;
        this.key = key;
        this.hashedKey = hashedKey;
    }

    public String getHashedKey() {
        return hashedKey;
    }

    public String getKey() {
        return key;
    }

    public LicenseType getLicenseType() {
        return licenseType;
    }


    @JsonIgnore
    public Product getProduct() {
        return product;
    }

    /**
     * Any type other than BASIC counts as registered: EMPTY_LICENSE_KEY and every key built
     * without an explicit type report false, while PRO, DEV and S report true.
     */
    public boolean isRegistedLicense() {
        return licenseType != LicenseType.BASIC;
    }

    @Override
    public String toString() {
        return "NewLicenseKey [hashedKey=" + hashedKey + ", licenseType=" + licenseType.name() + ", product=" + product.name() + "]";
    }
}
