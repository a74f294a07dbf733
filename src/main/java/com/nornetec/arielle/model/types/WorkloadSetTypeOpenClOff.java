/*
 * Lists the base OpenCL workload set types with no device selected. Each constant holds a
 * programmatic name base, a display name base and the minimum OpenCL version it needs. getName
 * appends the off id to the name base, so PCM8_OPENCL_VIDEO_CHAT_DEVICE_OFF is named
 * Pcm8OpenCLVideoChat_off. WorkloadSetTypeOpenClDeviceId wraps a constant to bind it to a device
 * and delegates its descriptive getters back here. Every constant reports the same fixed family,
 * preset, product and result base type.
 */
package com.nornetec.arielle.model.types;

/**
 * Base OpenCL workload set types with the device set to off.
 *
 * Sub-types are created on the fly for specific device information.
 */
public enum WorkloadSetTypeOpenClOff implements WorkloadSetTypeOpenCl {

	PCM8_OPENCL_VIDEO_CHAT_DEVICE_OFF(
			"Pcm8OpenCLVideoChat",
			"OpenCL test - Video Chat",
			"1.1"),
	PCM8_OPENCL_VIDEO_GROUP_CHAT_DEVICE_OFF(
			"Pcm8OpenCLVideoGroupChat",
			"OpenCL test - Video Group Chat",
			"1.1"),
	PCM8_OPENCL_VIDEO_EDITING2_DEVICE_OFF(
			"Pcm8OpenCLVideoEditing2",
			"OpenCL test - Video Editing 2",
			"1.2"),
	PCM85_OPENCL_VIDEO_CHAT_DEVICE_OFF(
			"Pcm85OpenCLVideoChat",
			"OpenCL test - Video Chat encoding",
			"1.1"),
	PCM85_OPENCL_VIDEO_GROUP_CHAT_DEVICE_OFF(
			"Pcm85OpenCLVideoGroupChat",
			"OpenCL test - Video Group Chat",
			"1.1"),
	PCM85_OPENCL_VIDEO_EDITING_4K_1_DEVICE_OFF(
			"Pcm85OpenCLVideoEditing4k1",
			"OpenCL test - Video Editing 4k 1",
			"1.2"),
	PCM85_OPENCL_VIDEO_EDITING_4K_2_DEVICE_OFF(
			"Pcm85OpenCLVideoEditing4k2",
			"OpenCL test - Video Editing 4k  2",
			"1.2"),
	PCM85_OPENCL_PHOTO_EDITING_DEVICE_OFF(
			"Pcm85OpenCLPhotoEditing",
			"OpenCL test - Advanced Photo Editing",
			"1.1");

	/**
	 * OFF device id value.
	 */
	public static final String OFF_ID = "off";
	/**
	 * Separator to the open cl device id.
	 */
	public static final String XML_SEPARATOR = "_";

	private final String uiNameBase;
	private final String nameBase;
	private final String requiredOpenClVersion;

	/**
	 * The first argument is the name base and the second is the display text, so each constant
	 * lists its identifier before its label.
	 */
	WorkloadSetTypeOpenClOff(String nameBase, String uiNameBase, String requiredOpenClVersion) {
		this.uiNameBase = uiNameBase;
		this.nameBase = nameBase;
		this.requiredOpenClVersion = requiredOpenClVersion;
	}

	@Override
	public BenchmarkTestFamily getBenchmarkTestFamily() {
		return BenchmarkTestFamily.UNKNOWN;
	}

	@Override
	public Preset getPreset() {
		return Preset.DEFAULT;
	}

	@Override
	public Product getProduct() {
		return Product.PCMARK_8;
	}

	@Override
	public String getName() {
		// Example: PCM85_OPENCL_PHOTO_EDITING_DEVICE_OFF gives Pcm85OpenCLPhotoEditing_off.
		return nameBase + XML_SEPARATOR + OFF_ID;
	}

	@Override
	@Deprecated
	public String getUiName() {
		return uiNameBase;
	}

	@Override
	public ResultBaseType getPrimaryResultBaseType() {
		return ResultBaseType.UNKNOWN;
	}

	@Override
	public String getOpenClDeviceId() {
		// This is the id for which WorkloadSetTypeOpenClDeviceId.makeWorkloadSetTypeOpenCl returns
		// the constant itself instead of a wrapper.
		return OFF_ID;
	}

	@Override
	public String getOpenClRequiredVersion() {
		return requiredOpenClVersion;
	}

	public String getNameBase() {
		return nameBase;
	}

	public String getUiNameBase() {
		return uiNameBase;
	}

	@Override
	public WorkloadSetType getRootType() {
		// A base type is already its own root, and device-bound types return it as theirs.
		return this;
	}

	@Override
	public boolean isDemo() {
		return false;
	}

	@Override
	public boolean isCustom() {
		// Follows whatever the DEFAULT preset reports, since that is the only preset these
		// constants use.
		return getPreset().isCustom();
	}

}
