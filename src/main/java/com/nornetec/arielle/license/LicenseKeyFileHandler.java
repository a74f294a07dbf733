package com.nornetec.arielle.license;

/**
 * Keeps a licence key in the app's private storage between starts.
 */
public interface LicenseKeyFileHandler {

    /**
     * True when the key was written.
     */
    boolean storeKey(String key);

    /**
     * The stored key, or "" when there is none.
     */
    String restoreKey();
}
