/*
 * Jackson-mapped description of a device, where unknown JSON properties are ignored and delisted
 * data is never serialized. A device's identity is kept as strings of brand, model, manufacturer
 * and hardware (plus CPU) joined by "|"; these drive both the name fallback and the computed
 * "identified" flag. Getters replace empty or null text with defaults such as "Unknown" or a
 * placeholder image, while setters store values as given. Results and per-product data are plain
 * lists searched linearly by getResult and getProductData.
 */
package com.nornetec.sereia.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON representation of a device.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceJson {

	/**
	 * May be empty, in which case getName derives a display name from the brand-model entries or
	 * the id.
	 */
	private String name;
	private String imageUrl;
	private Map<String,String> data = new HashMap<String,String>();
	private List<String> brandModelPairs2 = new ArrayList<String>();	//Brand, model, manufacturer and hardware joined by separator
	/**
	 * Filled by addBrandModelPair only when a non-empty CPU is given, so it can hold fewer entries
	 * than brandModelPairs2.
	 */
	private List<String> brandModelPairs3 = new ArrayList<String>();	//As above, with CPU model appended

	private String hwChannelUrl;
	private boolean myDeviceOnly;
	private boolean mydevice;
	private int id;

	/**
	 * Never read by the code shown: the serialized "identified" value comes from getIdentified,
	 * which looks at the brand-model lists instead.
	 */
	@JsonIgnore
	private boolean identified;	
	private float rating;
	private float popularity;

	private String chipset;
	private String gpu;
	private String cpu;
	private String cpuArchitecture;
	private String manufacturer;
	private int rank;

	private MyDeviceInfo myDeviceInfo;

	private List<ResultJson> results = new ArrayList<>();

	private List<DeviceProductDataJson> productDatas = new ArrayList<>();

	/**
	 * Excluded from JSON in both directions by the field and accessor annotations.
	 */
	@JsonIgnore
	private Map<String, List<String>> delisted = new HashMap<>();

	// Separator between the parts of a brand-model pair entry
	private static final String BRAND_MODEL_SEPARATOR = "|";

    private String chipsetManufacturer;

	public DeviceJson() {}

	/**
	 * Rejects a null name, image URL or data map with NullPointerException; the given map is
	 * stored as is, not copied.
	 */
	public DeviceJson(String name, String imageUrl, Map<String,String> _data)
	{
		Preconditions.checkNotNull(name);
		Preconditions.checkNotNull(imageUrl);
		Preconditions.checkNotNull(_data);

		this.data = _data;
		this.name = name;
		this.imageUrl = imageUrl;
	}

	public String getName()
	{
		// Fallback order for an empty name: first CPU entry, then first plain entry, then the id;
		// e.g. "b|m|f|h|c" gives "b m f h c", and with both lists empty and id 42 the result is
		// "unknown device 42".
		return name.length() == 0 ? (brandModelPairs3.size() > 0 ? brandModelPairs3.get(0).replace(BRAND_MODEL_SEPARATOR, " ")
								: brandModelPairs2.size() > 0 ? brandModelPairs2.get(0).replace(BRAND_MODEL_SEPARATOR, " ")
								: "unknown device " + id) 
								: name;
	}
	
	/**
	 * Serialized as "identified" and true as soon as either brand-model list has an entry.
	 */
	@JsonProperty("identified")
	public boolean getIdentified()
	{
		return brandModelPairs2.size() > 0 || brandModelPairs3.size() > 0;
	}

	public String getImageUrl()
	{
		// An empty URL is replaced by the bundled tablet image path.
		return imageUrl.length() == 0 ? "images/tablet.png" : imageUrl;
	}

	public void setImageUrl(String _url)
	{
		this.imageUrl = _url;
	}

	/**
	 * Each call adds one entry, e.g. ("b","m","f","h","c") adds "b|m|f|h" and "b|m|f|h|c"; null
	 * parts become the text "null" through string concatenation.
	 */
	public void addBrandModelPair(String brand, String model, String manufacturer, String hardware, String cpu)
	{
		this.brandModelPairs2.add(brand + BRAND_MODEL_SEPARATOR + model 
				+ BRAND_MODEL_SEPARATOR +
				manufacturer + BRAND_MODEL_SEPARATOR +
				hardware);

		// A null or empty CPU skips the CPU variant, so the two lists can differ in length.
		if (cpu != null && !cpu.equals("")) {
			this.brandModelPairs3.add(brand + BRAND_MODEL_SEPARATOR + model
					+ BRAND_MODEL_SEPARATOR +
					manufacturer + BRAND_MODEL_SEPARATOR +
					hardware + BRAND_MODEL_SEPARATOR +
					cpu);
		}
	}

	public void setCpu(String cpu)
	{
		this.cpu = cpu;
	}

	public void setChipset(String chipset)
	{
		this.chipset = chipset;
	}

	public void setGpu(String gpu)
	{
		this.gpu = gpu;
	}

	public void setCpuArchitecture(String cpuArchitecture)
	{
		this.cpuArchitecture = cpuArchitecture;
	}

	public void setManufacturer(String manufacturer)
	{
		this.manufacturer = manufacturer;
	}

	public String getChipset()
	{
		// Null and empty values both read back as "Unknown", so callers cannot tell an unset field
		// from one set to "".
		return chipset != null && !chipset.equals("") ? chipset : "Unknown";
	}

	public String getGpu()
	{
		return gpu != null && !gpu.equals("") ? gpu : "Unknown";
	}

	public String getCpu()
	{
		return cpu != null && !cpu.equals("") ? cpu : "Unknown";
	}

	public String getCpuArchitecture()
	{
		return cpuArchitecture != null && !cpuArchitecture.equals("") ? cpuArchitecture : "Unknown";
	}

	public String getChipsetManufacturer()
	{
		return chipsetManufacturer != null && !chipsetManufacturer.equals("") ? chipsetManufacturer : "Unknown";
	}

	public float getPopularity()
	{
		return popularity;
	}

	public void setPopularity(float popularity)
	{
		this.popularity = popularity;
	}

	public float getRating()
	{
		return rating;
	}

	public void setRating(float stars)
	{
		this.rating = stars;
	}

	public int getId()
	{
		return id;
	}

	public void setId(int _id)
	{
		this.id = _id;
	}

	/**
	 * The list is stored by reference; later changes to the caller's list show up here.
	 */
	public void setBrandModelPairs2(List<String> brandModelPairs2)
	{
		this.brandModelPairs2 = brandModelPairs2;
	}

	public void setBrandModelPairs3(List<String> brandModelPairs3)
	{
		this.brandModelPairs3 = brandModelPairs3;
	}

	public boolean isMyDeviceOnly()
	{
		return myDeviceOnly;
	}

	public void setMyDeviceOnly(boolean myDeviceOnly)
	{
		this.myDeviceOnly = myDeviceOnly;
	}

	public String getHwChannelUrl()
	{
		return hwChannelUrl;
	}

	public void setHwChannelUrl(String hwChannelUrl)
	{
		this.hwChannelUrl = hwChannelUrl;
	}

	public List<String> getBrandModelPairs2()
	{
		return brandModelPairs2;
	}

	public List<String> getBrandModelPairs3()
	{
		return brandModelPairs3;
	}

	public Map<String, String> getData()
	{
		return data;
	}

	public void setData(Map<String, String> data)
	{
		this.data = data;
	}

	public boolean isMydevice()
	{
		return mydevice;
	}

	public void setMydevice(boolean mydevice)
	{
		this.mydevice = mydevice;
	}

	public int getRank()
	{
		return rank;
	}

	public void setRank(int rank)
	{
		this.rank = rank;
	}

	@JsonIgnore
	public void setIdentified(boolean _identified)
	{
		this.identified = _identified;
	}

	public void setChipsetManufacturer(String _manufacturer)
	{
	    this.chipsetManufacturer = _manufacturer;
    }

	public MyDeviceInfo getMyDeviceInfo() {
		return myDeviceInfo;
	}

	public void setMyDeviceInfo(MyDeviceInfo myDeviceInfo) {
		this.myDeviceInfo = myDeviceInfo;
	}

	public List<ResultJson> getResults() {
		return results;
	}

	public void setResults(List<ResultJson> results) {
		this.results = results;
	}

	public List<DeviceProductDataJson> getProductDatas() {
		return productDatas;
	}

	public void setProductDatas(List<DeviceProductDataJson> productDatas) {
		this.productDatas = productDatas;
	}	

	@JsonIgnore
	public Map<String, List<String>> getDelisted() {
		return delisted;
	}

	@JsonIgnore
	public void setDelisted(Map<String, List<String>> delisted) {
		this.delisted = delisted;
	}

	@JsonIgnore
	public ResultJson getResult(final TestAndPresetType suiteType) {
		for (ResultJson result : getResults()) {
			if (suiteType.equals(result.getTestAndPresetType())) {
				return result;
			}
		}
		return null;
	}

	@JsonIgnore
	public DeviceProductDataJson getProductData(final Product product) {
		for (DeviceProductDataJson data : getProductDatas()) {
			if (data.getProduct() == product) {
				return data;
			}
		}

		return null;
	}
}
