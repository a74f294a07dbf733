package com.nornetec.sereia.service;

/**
 * Source of the device list JSON and of the path its image URLs are relative to.
 */
public interface DataProvider {

	/**
	 * @return device list JSON bytes
	 */
	byte[] getData();

	/**
	 * @return prefix put before each device's image URL
	 */
	String getImagePath();
}
