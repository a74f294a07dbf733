package com.nornetec.arielle.license;

import com.nornetec.arielle.license.model.LicenseInfo;
import com.nornetec.arielle.license.model.LicenseInfoImpl;
import com.nornetec.arielle.license.util.LicenseKeyUtility;
import com.nornetec.arielle.license.util.ParsedLicenseKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the licence every licence question of the app is answered from. A key is checked against
 * its product's checksum secret; this build ships no such secret, so no key verifies here and the
 * free (BASIC) licence stays in force for every key.
 */
public class LicenseManager {

    private static final Logger log = LoggerFactory.getLogger(LicenseManager.class);

    private final LicenseInfo licenseInfo = LicenseInfoImpl.EMPTY_LICENSE_INFO;

    LicenseManager() {
    }

    /**
     * Never null: the free licence unless a verified key replaced it.
     */
    public LicenseInfo getLicenseInfo() {
        return licenseInfo;
    }

    /**
     * Parses the key and keeps the free licence for a key that is malformed or cannot be
     * verified.
     */
    public void registerLicenseKey(String keyString) {
        final ParsedLicenseKey parsed;
        try {
            parsed = LicenseKeyUtility.parseGenericLicenseKey(keyString);
        } catch (IllegalArgumentException e) {
            log.warn("Ignoring licence key: {}", e.getMessage());
            return;
        }
        log.warn("Licence key {}-{}-... cannot be verified (no checksum secret ships): the free licence stays",
                parsed.getProductCode(), parsed.getTypeCode());
    }
}
