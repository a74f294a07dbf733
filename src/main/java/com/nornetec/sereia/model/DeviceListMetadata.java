/*
 * Jackson bean for device-list metadata: each property is filled through its setter by name, and
 * unknown JSON properties are dropped rather than failing the read.
 */
package com.nornetec.sereia.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON object describing a device list: its timestamp, reference scores and result counts.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceListMetadata {

	/** Creation time of the list, "yyyy-MM-dd'T'HH:mm" (later characters are ignored). */
	private String timestamp;
	/**
	 * Starts as an empty list, so a JSON object without referenceScores leaves it empty rather
	 * than null; an explicit null in the JSON still replaces it through the setter.
	 */
	private List<MaxAndAvgReferenceScoreJson> referenceScores = new ArrayList<>();
	/**
	 * Both counts stay 0 when absent, and nothing here relates resultCount to totalResultCount.
	 */
	private int resultCount;
	private int totalResultCount;

	public DeviceListMetadata() {
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public List<MaxAndAvgReferenceScoreJson> getReferenceScores() {
		return referenceScores;
	}

	public void setReferenceScores(List<MaxAndAvgReferenceScoreJson> referenceScores) {
		this.referenceScores = referenceScores;
	}

	public int getResultCount() {
		return resultCount;
	}

	public void setResultCount(int resultCount) {
		this.resultCount = resultCount;
	}

	public int getTotalResultCount() {
		return totalResultCount;
	}

	public void setTotalResultCount(int totalResultCount) {
		this.totalResultCount = totalResultCount;
	}
}
