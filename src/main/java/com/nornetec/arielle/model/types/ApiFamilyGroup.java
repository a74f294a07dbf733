/*
 * Groups products into desktop and mobile API families.
 */
package com.nornetec.arielle.model.types;

public enum ApiFamilyGroup {
    DESKTOP,
    MOBILE;

    ApiFamilyGroup getByProduct(Product product) {
        switch (product) {
            case DM_ANDROID:
            case DM_ANDROID_SLING_SHOT:
                return MOBILE;
            // Every product besides the two Android ones maps to desktop.
            default:
                return DESKTOP;
        }
    }
}
