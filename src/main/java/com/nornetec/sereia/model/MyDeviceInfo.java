/*
 * Immutable description of the current device: brand, model, device, manufacturer, CPU model,
 * dimension and OS version. Four constructors all delegate to the seven-argument one, so every
 * instance is built the same way. A missing CPU model becomes an empty string, while a missing OS
 * version becomes null.
 */
package com.nornetec.sereia.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class MyDeviceInfo {

	private final String brand;
	private final String model;
	private final String device;
	private final String manufacturer;
	private final String cpuModel;
	private final Dimension dimension;
	private final String osVersion;


	/**
	 * The only constructor that sets every field; the other three call it.
	 */
	public MyDeviceInfo(final String brand, final String model, final String device,
						final String manufacturer, final String cpuModel,
						final Dimension dimension, final String osVersion) {
		this.brand = brand;
		this.model = model;
		this.device = device;
		this.manufacturer = manufacturer;
		this.cpuModel = cpuModel;
		this.dimension = dimension;
		this.osVersion = osVersion;
	}

	public MyDeviceInfo(final String brand, final String model, final String device,
						final String manufacturer, final Dimension dimension, final String osVersion) {
		// The CPU model defaults to "" when it is not given.
		this(brand, model, device, manufacturer, "", dimension, osVersion);
	}

	public MyDeviceInfo(final String brand, final String model, final String device,
			final String manufacturer, final String cpuModel, final Dimension dimension) {
		// The OS version stays null when it is not given, unlike the CPU model, which defaults to
		// "".
		this(brand, model, device, manufacturer, cpuModel, dimension, null);
	}

	public MyDeviceInfo(final String brand, final String model, final String device,
			final String manufacturer, final Dimension dimension) {
		// Combines both defaults: the CPU model is "" and the OS version is null.
		this(brand, model, device, manufacturer, "", dimension, null);
	}

	public String getBrand() {
		return brand;
	}

	public String getModel() {
		return model;
	}

	public String getDevice() {
		return device;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public Dimension getDimension() {
		return dimension;
	}

	public String getOsVersion() { return osVersion; }

	public String getCpuModel() { return cpuModel; }
}
