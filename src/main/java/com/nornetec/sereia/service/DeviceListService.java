package com.nornetec.sereia.service;

import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.sereia.model.DeviceJson;
import com.nornetec.sereia.model.ResultJson;

/**
 * Access to the parsed device list and to the entry chosen as this device. Most lookups come in
 * two forms: the model object, and the same object serialized to a JSON string. The filter methods
 * return the whole list document, with its metadata, cut down to the selected devices.
 * isDeviceListLoaded tells whether a list is held yet.
 */
public interface DeviceListService {

	/**
	 * Loads and parses devicelist JSON
	 * 
	 * @return Amount of devices parsed
	 */
	public int refreshDeviceList();

	/**
	 * Get serialized JSON file for my device
	 * 
	 * @return MyDevice serialized in to JSON
	 */
	public String getMyDevice();

	/**
	 * Get my device object
	 * 
	 * @return my device
	 */
	public DeviceJson getMyDeviceObject();

	/**
	 * Get serialized JSON file for specific device
	 * 
	 * @param id
	 *            Device id
	 * @return Device serialized in to JSON
	 */
	public String getDeviceById(final int id);

	/**
	 * Get specific device object from list
	 * 
	 * @param id
	 *            device id
	 * @return PCM device
	 */
	public DeviceJson getDeviceObjectById(final int id);

	/**
	 * Filter device list to match given parameters and return it in serialized
	 * JSON format
	 * 
	 * @param amount
	 *            How many device are in filtered list
	 * @param filter
	 *            Filter string
	 * @param sort
	 *            Sort by value
	 * @param reverse
	 *            Reverse filter by sort order
	 * @param osFilters
	 *            Filtered OSs
	 * @return Filtered list return serialized JSON format
	 */
	public String filterDeviceList(TestAndPresetType testAndPresetType, int amount, String filter, String sort,
			Boolean reverse, String[] osFilters);

	/**
	 * Filter device list by score details.
	 * 
	 * @param amount
	 *            How many device to in list.
	 * @param id
	 *            Score detail id
	 * @param benchmarkTest
	 *            Benchmark test
	 * @return Limited device list
	 */
	public abstract String filterDeviceListScoreDetails(final int amount, final String id, final String benchmarkTest);

	/**
	 * Filters device list to given amount and return it in serialized JSON format
	 * 
	 * @param amount
	 *            How many devices are in filtered list
	 * @return Limited device list return in serialized JSON
	 */
	public String filterDeviceList(final int amount);

	/**
	 * Checks is device list alive
	 * 
	 * @return boolean value is device list alive
	 */
	public boolean isDeviceListLoaded();

	/**
	 * Checks is result capped (overall score has reached the score cap of its
	 * test).
	 * 
	 * @param resultJson
	 *            result to check
	 * @return true is result is capped, false otherwise
	 */
	public boolean isResultCapped(final ResultJson resultJson);

	/**
	 * Check the recommendation
	 * 
	 * @return recommended test, or null if none
	 */
	public TestAndPresetType getRecommendedTestForMyDevice();

}
