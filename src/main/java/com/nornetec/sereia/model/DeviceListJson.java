/*
 * Jackson-mapped device list made of metadata and DeviceJson entries, with lookup of a device by
 * its numeric id.
 */
package com.nornetec.sereia.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceListJson {

    private DeviceListMetadata deviceListMetadata;
	private List<DeviceJson> devices;
	
	public DeviceListJson()
	{
		this.deviceListMetadata = new DeviceListMetadata();
		this.devices = new ArrayList<DeviceJson>();
	}
	
	/**
	 * Shallow copy: the new list holds the same DeviceJson objects and shares the metadata
	 * instance, so only adding or removing devices is kept separate.
	 */
	public DeviceListJson(DeviceListJson _copyOf)
	{
		this.deviceListMetadata = _copyOf.deviceListMetadata;
		this.devices = new ArrayList<DeviceJson>(_copyOf.devices);
	}

	@JsonIgnore
	public DeviceJson getDevice(int deviceId) {

		for (DeviceJson deviceJson : devices) {
			if (deviceId == deviceJson.getId()) {
				return deviceJson;
			}
		}
		return null;
	}
	
	public DeviceListMetadata getDeviceListMetadata()
	{
		return deviceListMetadata;
	}
	
	public void setDeviceListMetadata(DeviceListMetadata _metadata)
	{
		this.deviceListMetadata = _metadata;
	}

	public List<DeviceJson> getDevices()
	{
		return devices;
	}

	public void setDevices(List<DeviceJson> _devices)
	{
		this.devices = _devices;
	}
}
