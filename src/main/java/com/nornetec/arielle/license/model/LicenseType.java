/*
 * License tiers; ParsedLicenseKey counts every tier other than BASIC as registered.
 */
package com.nornetec.arielle.license.model;

public enum LicenseType {
    PRO,
    DEV,
    S,
    BASIC;
}
