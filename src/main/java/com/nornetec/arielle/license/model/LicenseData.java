/*
 * Mutable holder for a list of LicenseInfoImpl entries; the list is stored and handed back as
 * given, and stays null until set.
 */
package com.nornetec.arielle.license.model;

import java.util.List;

public class LicenseData {
    private List<LicenseInfoImpl> licenseInfos;

    public void setLicenseInfos(List<LicenseInfoImpl> licenseInfos) {
        this.licenseInfos = licenseInfos;
    }

    public List<LicenseInfoImpl> getLicenseInfos() {
        return licenseInfos;
    }
}
