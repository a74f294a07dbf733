/*
 * Keeps one parsed device list and the device matched as the local one, and refreshDeviceList
 * replaces both together while holding the lock on the class object. Other readers get the list
 * reference through getDeviceList, which takes the same lock. A refresh parses JSON from the
 * DataProvider, adds the provider's image path to each image URL and finds the local device by
 * lowercase pipe-joined identity strings. It keeps the new list unless its timestamp is earlier.
 * Each filter method copies the current list, narrows its devices through DeviceUtil, updates
 * counts in the copy's metadata and serializes it, returning "{}" until a list is loaded.
 */
package com.nornetec.sereia.service.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.arielle.util.JsonUtil;
import com.nornetec.sereia.model.DeviceJson;
import com.nornetec.sereia.model.DeviceListJson;
import com.nornetec.sereia.model.DeviceListMetadata;
import com.nornetec.sereia.model.MaxAndAvgReferenceScoreJson;
import com.nornetec.sereia.model.MyDeviceInfo;
import com.nornetec.sereia.model.ResultJson;
import com.nornetec.sereia.service.DataProvider;
import com.nornetec.sereia.service.DeviceListService;
import com.nornetec.sereia.util.DeviceUtil;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceListServiceImpl implements DeviceListService {

	private final static Logger log = LoggerFactory.getLogger(DeviceListServiceImpl.class);

	/** Object mapper for device list JSON. */
	private final ObjectMapper mapper = JsonUtil.getCommonMapper();

	/** Contains my device. */
	private DeviceJson myDevice;

	/** Contains device list data. */
	private DeviceListJson deviceList;

	private boolean deserializeLite = true;

	/**
	 * Chooses the per-product behaviour: the default filter test, which devices prepareDeviceList
	 * counts and the recommendation rules.
	 */
	private Product product;

	/**
	 * Holds the brand, model, manufacturer, device and CPU values matched against the list, plus
	 * the display size used for the fallback device.
	 */
	private final MyDeviceInfo myDeviceInfo;

	/**
	 * Supplies the raw device list JSON and the path that is put in front of every device image
	 * URL.
	 */
	private final DataProvider deviceListProvider;

	public DeviceListServiceImpl(final Product product, final MyDeviceInfo myDeviceInfo,
			final DataProvider deviceListProvider) {
		Preconditions.checkNotNull(myDeviceInfo);
		Preconditions.checkNotNull(deviceListProvider);

		this.product = product;

		mapper.registerModule(new SereiaJsonDeserializeModule());

		// Unknown properties in the list JSON are ignored, so extra fields added to the feed do
		// not make refreshDeviceList throw.
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

		this.myDeviceInfo = myDeviceInfo;
		this.deviceListProvider = deviceListProvider;
	}

	@Override
	public boolean isResultCapped(final ResultJson resultJson) {

		boolean isCapped = false;
		long maxReferenceScore = 0;

		// If no list has been loaded, there are no score caps to check, so the result is reported
		// as not capped.
		if (this.deviceList == null)

		{
			log.error("no devicelist metadata available, cannot deduct if result is capped or not");
			return isCapped;
		}

		DeviceListMetadata metadata = this.deviceList.getDeviceListMetadata();
		if (metadata != null)
		{
			List<MaxAndAvgReferenceScoreJson> scores = metadata.getReferenceScores();

			// If several reference entries match the result's test, the cap from the last one is
			// used.
			for (MaxAndAvgReferenceScoreJson referenceScore : scores)
			{
				if (referenceScore.getTestAndPresetType() == resultJson.getTestAndPresetType())
				{
					maxReferenceScore = referenceScore.getScoreCap();
				}
			}

			// A cap of 0 means either no entry matched or the cap was zero, so the result is never
			// capped. For example, with a cap of 10000, an overall score of 10000 counts as capped
			// and 9999 does not.
			if (maxReferenceScore > 0 && resultJson.getOverallScore() >= maxReferenceScore)
			{
				isCapped = true;
			}
			else
			{
				isCapped = false;
			}
		}
		else
		{
			log.error("no devicelist metadata available, cannot deduct if result is capped or not");
		}

		return isCapped;
	}

	@Override
	public String getMyDevice() {
		try {
			return mapper.writeValueAsString(getMyDeviceObject());
		} catch (JsonProcessingException e) {
			throw new RuntimeException("Could not process myDevice JSON.", e);
		}
	}

	@Override
	public DeviceJson getMyDeviceObject() {
		// Before any refresh has stored a matched device, a fallback device built from
		// myDeviceInfo is created once and cached. A later refresh overwrites it.
		synchronized (DeviceListServiceImpl.class) {
			if (myDevice == null) {
				myDevice = createDefaultMyDevice();
			}

			return myDevice;
		}
	}

	@Override
	public String getDeviceById(final int id) {
		try {
			return mapper.writeValueAsString(getDeviceObjectById(id));
		} catch (JsonProcessingException e) {
			throw new RuntimeException("Could not process device JSON.", e);
		}
	}

	@Override
	public DeviceJson getDeviceObjectById(final int id) {
		DeviceJson json = null;
		// The reference is read under the lock first, so the lookup below runs on one consistent
		// list even if a refresh swaps the field meanwhile.
		DeviceListJson deviceList = getDeviceList();
		synchronized (DeviceListServiceImpl.class) {
			json = deviceList == null ? null : deviceList.getDevice(id);
		}

		// Never returns null: if no list is loaded or the id is not found, the result is a
		// placeholder device named "Empty".
		return (json == null) ? new DeviceJson("Empty", "Empty", ImmutableMap.of("", "")) : json;
	}

	@Override
	public boolean isDeviceListLoaded() {
		return getDeviceList() != null;
	}

	private boolean isNewList(final DeviceListJson oldList, final DeviceListJson newList) {

		boolean isNew = true;

		if ((oldList != null) && (oldList.getDeviceListMetadata() != null)) {

			log.info("old devicelist timestamp " + oldList.getDeviceListMetadata().getTimestamp());
		}

		if ((newList != null) && (newList.getDeviceListMetadata() != null)) {

			log.info("new devicelist timestamp " + newList.getDeviceListMetadata().getTimestamp());
		}

		// Both lists need metadata for the timestamps to be compared. Otherwise, including the
		// first load when oldList is null, the new list is accepted.
		if ((oldList != null) && (oldList.getDeviceListMetadata() != null) && (newList != null)
				&& (newList.getDeviceListMetadata() != null)) {
			try {

				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
				Date dateOld = sdf.parse(oldList.getDeviceListMetadata().getTimestamp());
				Date dateNew = sdf.parse(newList.getDeviceListMetadata().getTimestamp());

				// Only a strictly earlier timestamp rejects the new list. An equal timestamp still
				// counts as new, and a timestamp that cannot be parsed leaves isNew true through
				// the catch below.
				if (dateNew.before(dateOld)) {

					log.info("not updating the list");

					isNew = false;
				}

			} catch (Exception e) {
				log.error("cannot parse devicelist timestamp", e);
			}
		}

		return isNew;

	}

	@Override
	public int refreshDeviceList() {
		try {
			DeviceListJson deviceList = mapper.readValue(deviceListProvider.getData(), DeviceListJson.class);

			// prepareDeviceList runs only on this freshly parsed list, so each image URL gets the
			// provider's path in front of it exactly once.
			prepareDeviceList(deviceList);

			DeviceListMetadata deviceListMetadata = deviceList.getDeviceListMetadata();
			// totalResultCount is set to the full device count here. The unfiltered
			// filterDeviceList keeps this value, while the full filter overwrites it on its copy.
			deviceListMetadata.setTotalResultCount(deviceList.getDevices().size());

			// Identify device here
			DeviceJson myDevice = identifyMyDevice(deviceList);
			int listSize = deviceList.getDevices().size();
			log.debug("parsed {} devices from devicelist json ", listSize);

			synchronized (DeviceListServiceImpl.class) {

				// The list and the matched device are replaced together, so myDevice always comes
				// from the stored list. If the new list is rejected, both old values stay, but
				// listSize still reports the rejected list.
				if (isNewList(this.deviceList, deviceList)) {
					this.deviceList = deviceList;
					this.myDevice = myDevice;
				}
			}

			return listSize;

		} catch (IOException e) {
			throw new RuntimeException("Could not process device list JSON.", e);
		}
	}

	private DeviceJson identifyMyDevice() {
		return identifyMyDevice(getDeviceList());
	}

	private DeviceJson identifyMyDevice(final DeviceListJson deviceList) {

		DeviceJson foundByFullPair = null;
		DeviceJson foundByBrandModelManufacturerDevice = null;
		DeviceJson foundByBrandModelDevice = null;
		DeviceJson foundByBrandModel = null;

		// All keys are lowercased pipe-joined strings. For brand b, model m, manufacturer f,
		// device d and CPU c, the keys are "b|m", "b|m||d" (the manufacturer slot left empty),
		// "b|m|f|d" and "b|m|f|d|c".
		final String brandModel = (myDeviceInfo.getBrand() + "|" + myDeviceInfo.getModel()).toLowerCase();
		final String brandModelDevice = (myDeviceInfo.getBrand() + "|" +
				myDeviceInfo.getModel() + "|"
				+ "" + "|" +
				myDeviceInfo.getDevice()).toLowerCase();
		final String brandModelManufacturerDevice = (myDeviceInfo.getBrand() + "|" +
				myDeviceInfo.getModel() + "|"
				+ myDeviceInfo.getManufacturer() + "|" +
				myDeviceInfo.getDevice()).toLowerCase();
		final String fullPair = (myDeviceInfo.getBrand() + "|" +
				myDeviceInfo.getModel() + "|"
				+ myDeviceInfo.getManufacturer() + "|" +
				myDeviceInfo.getDevice() + "|" + myDeviceInfo.getCpuModel()).toLowerCase();

		if (deviceList != null) {
			/* Try to find an exact match. */
			for (DeviceJson device : deviceList.getDevices()) {
				List<String> pairs = device.getBrandModelPairs2();
				if (pairs.contains(brandModelManufacturerDevice)) {
					foundByBrandModelManufacturerDevice = device;
				}

				pairs = device.getBrandModelPairs3();
				if (pairs.contains(fullPair)) {
					foundByFullPair = device;
				}

				if (foundByFullPair != null) {
					break;
				}
			}

			// The prefix pass runs only when the exact pass found nothing. Brand-model-device and
			// brand-model hits are overwritten by later devices, so the last device to match wins,
			// until a four-part prefix hit in BrandModelPairs3 ends the loop.
			if (foundByFullPair == null && foundByBrandModelManufacturerDevice == null) {
				/*
				 * Fall back to prefix matches, stopping at the first device
				 * matching brand, model, manufacturer and device.
				 */
				for (DeviceJson device : deviceList.getDevices()) {
					List<String> pairs = device.getBrandModelPairs3();
					for (String pair : pairs) {
						if (pair.startsWith(brandModelManufacturerDevice)) {
							foundByBrandModelManufacturerDevice = device;
						}
					}

					pairs = device.getBrandModelPairs2();
					for (String pair : pairs) {
						if (pair.startsWith(brandModelDevice)) {
							foundByBrandModelDevice = device;
						}
						if (pair.startsWith(brandModel)) {
							foundByBrandModel = device;
						}
					}

					if (foundByBrandModelManufacturerDevice != null) {
						break;
					}
				}
			}
		}

		// Matches are ranked from most to least specific: full key, then four-part key, then
		// brand-model-device, then brand-model.
		DeviceJson device = null;
		if (foundByFullPair != null) {
			device = foundByFullPair;
		} else if (foundByBrandModelManufacturerDevice != null) {
			device = foundByBrandModelManufacturerDevice;
		} else if (foundByBrandModelDevice != null) {
			device = foundByBrandModelDevice;
		} else {
			device = foundByBrandModel;
		}

		if (device != null) {
			log.debug("Mydevice identified: {}", myDeviceInfo.getModel());
			device.setMydevice(true);
			device.setMyDeviceInfo(myDeviceInfo);
		} else {
			// With no match, or with no list loaded, the fallback device is used. It is also
			// marked as the local device.
			device = createDefaultMyDevice();
		}

		return device;
	}

	private DeviceListJson getDeviceList() {
		DeviceListJson deviceList = null;
		synchronized (DeviceListServiceImpl.class) {
			deviceList = this.deviceList;
		}

		return deviceList;
	}

	private DeviceJson createDefaultMyDevice() {
		log.warn("Using dummy myDevice");

		Map<String, String> data = new HashMap<>();
		data.put("display_width", String.valueOf(myDeviceInfo.getDimension().getWidth()));
		data.put("display_height", String.valueOf(myDeviceInfo.getDimension().getHeight()));
		// The fallback is named "manufacturer model" and carries only the display width and height
		// from myDeviceInfo. DeviceUtil.fillUndefinedFields then fills in the other fields.
		DeviceJson myDevice = new DeviceJson(myDeviceInfo.getManufacturer() + " " +
				myDeviceInfo.getModel(), "", data);
		myDevice.setMydevice(true);
		myDevice.setMyDeviceInfo(myDeviceInfo);

		DeviceUtil.fillUndefinedFields(myDevice);
		return myDevice;
	}

	private TestAndPresetType getTestAndPresetTypeForFiltering() {
		TestAndPresetType testAndPresetType = null;
		// Only PCM_ANDROID has a default test for filtering. For any other product, null is passed
		// to DeviceUtil.filter.
		if (product == Product.PCM_ANDROID) {
			testAndPresetType = TestAndPresetType.get(BenchmarkTestFamily.PCMA_WORK, Preset.DEFAULT);
		}
		return testAndPresetType;
	}

	@Override
	public String filterDeviceList(final int amount) {
		DeviceListJson deviceList = getDeviceList();
		if (deviceList == null) {
			return "{}";
		}

		DeviceListJson deviceListCopy = new DeviceListJson(deviceList);
		// Uses an empty filter and sort, no reverse and no OS filters, so only the amount limit
		// and the product's default test apply.
		List<DeviceJson> filteredList = DeviceUtil.filter(deviceListCopy.getDevices(), amount, "", "", false,
				new String[0], getTestAndPresetTypeForFiltering());

		deviceListCopy.setDevices(filteredList);
		DeviceListMetadata deviceListMetadata = deviceListCopy.getDeviceListMetadata();
		// Only resultCount is updated. totalResultCount keeps the value carried in the copied
		// metadata.
		deviceListMetadata.setResultCount(filteredList.size());

		try {
			return mapper.writeValueAsString(deviceListCopy);
		} catch (JsonProcessingException e) {
			throw new RuntimeException("Could not process device list JSON.", e);
		}
	}

	@Override
	public String filterDeviceList(TestAndPresetType testAndPresetType, final int amount, final String filter, final String sort,
			final Boolean reverse,
			final String[] osFilters) {

		DeviceListJson deviceList = getDeviceList();
		if (deviceList == null) {
			return "{}";
		}

		// Clone it so, that we do not change main reference.
		DeviceListJson deviceListCopy = new DeviceListJson(deviceList);
		List<DeviceJson> filteredList = DeviceUtil.filter(deviceListCopy.getDevices(), amount, filter, sort, reverse,
				osFilters, testAndPresetType);

		// The total is counted on the copy before setDevices replaces its devices. It therefore
		// counts every device with a positive score for the test, not just the filtered ones.
		int totalCount = getDeviceCount(deviceListCopy, testAndPresetType);
		deviceListCopy.setDevices(filteredList);
		DeviceListMetadata deviceListMetadata = deviceListCopy.getDeviceListMetadata();
		deviceListMetadata.setResultCount(filteredList.size());
		deviceListMetadata.setTotalResultCount(totalCount);

		try {
			return mapper.writeValueAsString(deviceListCopy);
		} catch (JsonProcessingException e) {
			throw new RuntimeException("Could not process device list JSON.", e);
		}
	}

	/**
	 * Counts devices whose result for the test exists and has a positive overall score. For
	 * example, devices with scores 0 and 500 and one with no result give a count of 1.
	 */
	private int getDeviceCount(DeviceListJson deviceList, TestAndPresetType testAndPresetType) {
		int count = 0;
		for (DeviceJson device : deviceList.getDevices()) {
			ResultJson result = device.getResult(testAndPresetType);
			if (result != null && result.getOverallScore() > 0) count++;
		}
		return count;
	}

	@Override
	public String filterDeviceListScoreDetails(final int amount, final String id, final String benchmarkTest) {
		DeviceListJson deviceList = getDeviceList();
		if (deviceList == null) {
			return "{}";
		}
		// Clone it so, that we do not change main reference.
		DeviceListJson deviceListCopy = new DeviceListJson(deviceList);

		// Unlike the other filters, this one leaves totalResultCount unchanged and updates only
		// resultCount.
		List<DeviceJson> filteredList = DeviceUtil.filterScoreDetails(deviceListCopy.getDevices(), amount, id,
				benchmarkTest);
		deviceListCopy.setDevices(filteredList);
		DeviceListMetadata deviceListMetadata = deviceListCopy.getDeviceListMetadata();
		deviceListMetadata.setResultCount(filteredList.size());

		try {
			return mapper.writeValueAsString(deviceListCopy);
		} catch (JsonProcessingException e) {
			throw new RuntimeException("Could not process device list JSON.", e);
		}
	}

	private int prepareDeviceList(final DeviceListJson deviceList) {
		int deviceCount = 0;
		if (deviceList != null) {

			String imagePath = this.deviceListProvider.getImagePath();
			for (DeviceJson device : deviceList.getDevices()) {
				// For PCM_ANDROID, a device is counted once if its work score is positive, or else
				// if its work-battery score is positive. The else-if keeps a device with both
				// scores from being counted twice.
				if (this.product == Product.PCM_ANDROID) {

					ResultJson resultWork = device
							.getResult(TestAndPresetType.get(BenchmarkTestFamily.PCMA_WORK, Preset.DEFAULT));
					ResultJson resultBattery = device
							.getResult(TestAndPresetType.get(BenchmarkTestFamily.PCMA_WORK_BATTERY, Preset.DEFAULT));

					if (resultWork != null && resultWork.getOverallScore() > 0) {
						deviceCount++;
					} else if (resultBattery != null && resultBattery.getOverallScore() > 0) {
						deviceCount++;
					}
				}

				device.setImageUrl(imagePath + device.getImageUrl());
			}
		}

		return deviceCount;
	}

	@Override
	public TestAndPresetType getRecommendedTestForMyDevice() {
		// Reads the field without the lock. Before any refresh it may be null, which the method
		// below handles.
		DeviceJson recommendingDevice = myDevice;
		TestAndPresetType recommended = getRecommendedTestForDevice(recommendingDevice);

		return recommended;
	}

	public TestAndPresetType getRecommendedTestForDevice(DeviceJson device) {

		TestAndPresetType recommendedTest = null;

		// For DM_ANDROID, the checks run in order with a threshold of 5000. A performance score of
		// 4000 gives PERFORMANCE. Performance 6000 with extreme 4000 gives EXTREME. An extreme
		// score of at least 5000, reached when performance is missing or at least 5000, gives
		// UNLIMITED.
		if (product == Product.DM_ANDROID) {
			if (device != null && device.getResults() != null) {
				ResultJson isPerformanceResult = device
						.getResult(TestAndPresetType.get(BenchmarkTestFamily.ICE_STORM, Preset.PERFORMANCE));
				ResultJson isExtremeResult = device
						.getResult(TestAndPresetType.get(BenchmarkTestFamily.ICE_STORM, Preset.EXTREME));

				if (isPerformanceResult != null && isPerformanceResult.getOverallScore() < 5000) {
					recommendedTest = TestAndPresetType.get(BenchmarkTestFamily.ICE_STORM, Preset.PERFORMANCE);
				} else if (isExtremeResult != null && isExtremeResult.getOverallScore() >= 5000) {
					recommendedTest = TestAndPresetType.get(BenchmarkTestFamily.ICE_STORM, Preset.UNLIMITED);
				} else if (isExtremeResult != null && isExtremeResult.getOverallScore() < 5000) {
					recommendedTest = TestAndPresetType.get(BenchmarkTestFamily.ICE_STORM, Preset.EXTREME);
				} else if (isPerformanceResult != null && isPerformanceResult.getOverallScore() >= 5000) {
					recommendedTest = TestAndPresetType.get(BenchmarkTestFamily.ICE_STORM, Preset.EXTREME);
				}
			}
			// A device with no usable results, or a null device, falls back to EXTREME. Products
			// other than the two DM ones get null.
			if (recommendedTest == null) {
				recommendedTest = TestAndPresetType.get(BenchmarkTestFamily.ICE_STORM, Preset.EXTREME);
			}
		} else if (product == Product.DM_ANDROID_SLING_SHOT) {
			recommendedTest = TestAndPresetType.get(BenchmarkTestFamily.SLING_SHOT, Preset.ES_30);
		}

		return recommendedTest;
	}
}
