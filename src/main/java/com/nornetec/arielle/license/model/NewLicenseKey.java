/*
 * Value object pairing a product and license type with a key string and its hashed form. Every
 * field is final, and the constructors that take fewer arguments fill in Product.UNKNOWN,
 * LicenseType.BASIC and empty strings. equals and hashCode use all four fields, so two instances
 * compare equal only when product, type, key and hashed key all match.
 */
package com.nornetec.arielle.license.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.nornetec.arielle.model.types.Product;

public class NewLicenseKey {

    private static final String EMPTY_KEY_VALUE = "";
    /**
     * Shared placeholder with the same field values that the no-argument constructor produces.
     */
    public static final NewLicenseKey EMPTY_LICENSE_KEY = new NewLicenseKey(Product.UNKNOWN, LicenseType.BASIC, EMPTY_KEY_VALUE, EMPTY_KEY_VALUE);
    private final Product product;
    private final LicenseType licenseType;
    private final String key;
    private final String hashedKey;

    public NewLicenseKey() {
        this(Product.UNKNOWN, LicenseType.BASIC, EMPTY_KEY_VALUE, EMPTY_KEY_VALUE);
    }

    public NewLicenseKey(final Product product) {
        this(product, LicenseType.BASIC, EMPTY_KEY_VALUE, EMPTY_KEY_VALUE);
    }

    public NewLicenseKey(final Product product, final LicenseType licenseType, final String key, final String hashedKey) {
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

    @Override
    public String toString() {
        // The raw key is left out of this text; only the hashed key, type and product are printed.
        return "NewLicenseKey [hashedKey=" + hashedKey + ", licenseType=" + licenseType.name() + ", product=" + product.name() + "]";
    }

    @Override
    public boolean equals(final Object o) {
        //noinspection SimplifiableIfStatement
        if (this == o) {
            return true;
        } else if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final NewLicenseKey that = (NewLicenseKey) o;

        // Strings are compared null-safely with equals; the enum fields are compared by identity,
        // which is exact for enum constants. Example: two keys with the same hashed key but
        // different raw keys are unequal.
        if (hashedKey != null ? !hashedKey.equals(that.hashedKey) : that.hashedKey != null) return false;
        if (key != null ? !key.equals(that.key) : that.key != null) return false;
        if (licenseType != that.licenseType) return false;
        //noinspection RedundantIfStatement
        if (product != that.product) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal keys always produce equal hash codes.
        int result = product != null ? product.hashCode() : 0;
        result = 31 * result + (licenseType != null ? licenseType.hashCode() : 0);
        result = 31 * result + (key != null ? key.hashCode() : 0);
        result = 31 * result + (hashedKey != null ? hashedKey.hashCode() : 0);
        return result;
    }
}
