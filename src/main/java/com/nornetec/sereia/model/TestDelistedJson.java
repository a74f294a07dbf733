package com.nornetec.sereia.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.nornetec.arielle.model.types.TestAndPresetType;

/**
 * JSON object telling whether a device's results for a test and preset are delisted.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TestDelistedJson {

	private TestAndPresetType testAndPresetType;
	private boolean delisted;

	public TestDelistedJson() {
	}

	public TestAndPresetType getTestAndPresetType() {
		return testAndPresetType;
	}

	public void setTestAndPresetType(TestAndPresetType testAndPresetType) {
		this.testAndPresetType = testAndPresetType;
	}

	public boolean isDelisted() {
		return delisted;
	}

	public void setDelisted(boolean delisted) {
		this.delisted = delisted;
	}
}
