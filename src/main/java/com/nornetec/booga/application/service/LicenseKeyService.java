/*
 * Declares the operations for checking a license key, reading its type, string, key object and
 * watermark, and registering listeners; LicenseKeyListener declares no methods.
 */
package com.nornetec.booga.application.service;

import com.nornetec.arielle.license.model.LicenseKey;

public interface LicenseKeyService {

	/**
	 * @return whether the license key is valid
	 */
	public boolean isValidKey();

	public LicenseType getLicenseType();

	public String getKeyString();
	
	public LicenseKey getKey();
	
	public void addLicenseKeyStateListener(LicenseKeyListener listener);
	
	public String getWatermark();
	
	public static interface LicenseKeyListener {
		
	}
}
