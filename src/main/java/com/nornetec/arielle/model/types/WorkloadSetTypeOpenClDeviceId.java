/*
 * Binds an OpenCL workload set type to a single device id and caches one instance per generated
 * name. makeWorkloadSetTypeOpenCl returns the enum constant itself for the off id. Any other id
 * must be two groups of one to three digits joined by a dot; the factory then returns the cached
 * device-bound instance or creates one. The descriptive getters delegate to the wrapped off type,
 * while getName and getOpenClDeviceId carry the device id. Device ids use a dot internally and an
 * underscore inside names.
 */
package com.nornetec.arielle.model.types;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Sub-type for OpenCL run, which is bound to a single OpenCL device.
 * Instances are recycled per name.
 */
public class WorkloadSetTypeOpenClDeviceId implements WorkloadSetTypeOpenCl {


    /**
     * Separator used in device IDs and as such the separator used in
     * {@link #getOpenClDeviceId()}.
     */
    public static final String CORRECT_ID_SEPARATOR = ".";
    public static final String XML_ID_SEPARATOR = "_";

    /**
     * Accepts ids such as 0.1 or 12.345 and rejects 1234.0, 0_1 and off.
     */
    private static Pattern OPEN_CL_DEVICE_ID_PATTERN = Pattern.compile("^"+"\\d{1,3}" + "\\"+CORRECT_ID_SEPARATOR + "\\d{1,3}"+"$");

    /**
     * Keyed by getName(off, deviceId). The synchronized factory is the only code here that reads
     * or writes it.
     */
    private static final HashMap<String, WorkloadSetTypeOpenClDeviceId> recycledInstances = new HashMap<String, WorkloadSetTypeOpenClDeviceId>();

    private final WorkloadSetTypeOpenClOff deviceOffType;
    private final String openClDeviceId;

    private WorkloadSetTypeOpenClDeviceId(WorkloadSetTypeOpenClOff deviceOff, String deviceId) {
        this.deviceOffType = deviceOff;
        this.openClDeviceId = deviceId;
    }

    public synchronized static WorkloadSetTypeOpenCl makeWorkloadSetTypeOpenCl(WorkloadSetTypeOpenClOff off, String deviceId) {
        // Special case for OFF
        WorkloadSetTypeOpenCl cl = off;
        // The off type's id is off, so passing off returns the enum constant and no wrapper is
        // created for it.
        if (off.getOpenClDeviceId().equals(deviceId)) {
            return off;
        }

        // Match for correct pattern
        Matcher m = OPEN_CL_DEVICE_ID_PATTERN.matcher(deviceId);
        if (m.matches()) {
            // Example: PCM8_OPENCL_VIDEO_CHAT_DEVICE_OFF with 0.1 gives Pcm8OpenCLVideoChat_0_1,
            // and a later call with the same pair returns the cached object.
            String name = getName(off, deviceId);
            if (recycledInstances.containsKey(name)) {
                cl = recycledInstances.get(name);
            } else {
                final WorkloadSetTypeOpenClDeviceId newInstance = new WorkloadSetTypeOpenClDeviceId(off, deviceId);
                recycledInstances.put(name, newInstance);
                cl = newInstance;
            }
        } else {
            throw new IllegalArgumentException("The deviceId " + deviceId + " did not match built in pattern.");
        }
        return cl;
    }

    @Override
    public String getUiName() {
        // Device-bound and off types share the base display name; the device id appears only in
        // getName.
        return deviceOffType.getUiNameBase();
    }

    @Override
    public String getName() {
        return getName(deviceOffType, openClDeviceId);
    }

    public static String getName(WorkloadSetTypeOpenClOff deviceOff,
            final String deviceId) {
        // Uses the same separator as the off type's name, so the off type gives
        // Pcm8OpenCLVideoChat_off and a device gives Pcm8OpenCLVideoChat_0_1.
        return deviceOff.getNameBase()
                + WorkloadSetTypeOpenClOff.XML_SEPARATOR
                + convertDeviceIdToXml(deviceId);
    }

    @Override
    public WorkloadSetType getRootType() {
        return deviceOffType;
    }

    @Override
    public String getOpenClDeviceId() {
        return openClDeviceId;
    }

    @Override
    public String getOpenClRequiredVersion() {
        return deviceOffType.getOpenClRequiredVersion();
    }

    @Override
    public String toString() {
        return getName();
    }

    public static String convertDeviceIdFromXml(String deviceIdInXml) {
        // Example: 0_1 becomes 0.1; convertDeviceIdToXml does the reverse.
        return deviceIdInXml.replace(XML_ID_SEPARATOR, CORRECT_ID_SEPARATOR);
    }

    public static String convertDeviceIdToXml(String deviceId) {
        return deviceId.replace(CORRECT_ID_SEPARATOR, XML_ID_SEPARATOR);
    }

	@Override
	public BenchmarkTestFamily getBenchmarkTestFamily() {
		return deviceOffType.getBenchmarkTestFamily();
	}

	@Override
	public Preset getPreset() {
		return deviceOffType.getPreset();
	}

	@Override
	public Product getProduct() {
		return deviceOffType.getProduct();
	}

	@Override
	public ResultBaseType getPrimaryResultBaseType() {
		return deviceOffType.getPrimaryResultBaseType();
	}

	@Override
	public boolean isDemo() {
		// A device-bound run is never a demo.
		return false;
	}

	@Override
	public boolean isCustom() {
		return getPreset().isCustom();
	}

}
