/*
 * Enumerates the three kinds of license a license key service can report.
 */
package com.nornetec.booga.application.service;

public enum LicenseType {

    DEVELOPER,

    BDP,

    PLAYSTORE
}
