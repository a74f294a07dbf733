/*
 * Mutable bean for Jackson with an all-fields constructor for code and a no-argument constructor
 * plus setters for deserialization; all score values are longs and unknown JSON properties are
 * ignored.
 */
package com.nornetec.sereia.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.nornetec.arielle.model.types.TestAndPresetType;

/**
 * JSON object holding maximum and average reference score values and score caps for a test and preset.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MaxAndAvgReferenceScoreJson {

	private TestAndPresetType testAndPresetType;
	/**
	 * The highest reference score for the test and preset.
	 */
	private long scoreMax;
	/**
	 * The average reference score for the same test and preset.
	 */
	private long scoreAverage;
	/**
	 * Cap applied to the overall score, kept apart from the graphics cap below.
	 */
	private long scoreCap;
	private long graphicsScoreCap;

	public MaxAndAvgReferenceScoreJson(TestAndPresetType testAndPresetType, long scoreMax, long scoreAverage,
									   long scoreCap, long graphicsScoreCap) {
		this.testAndPresetType = testAndPresetType;
		this.scoreMax = scoreMax;
		this.scoreAverage = scoreAverage;
		this.scoreCap = scoreCap;
		this.graphicsScoreCap = graphicsScoreCap;
	}

	/**
	 * Leaves the type null and every score 0 until setters fill them, which lets Jackson build the
	 * object and then set each property.
	 */
	public MaxAndAvgReferenceScoreJson() {
	}

	public TestAndPresetType getTestAndPresetType() {
		return testAndPresetType;
	}

	public void setTestAndPresetType(TestAndPresetType testAndPresetType) {
		this.testAndPresetType = testAndPresetType;
	}

	public long getScoreMax() {
		return scoreMax;
	}

	public void setScoreMax(long scoreMax) {
		this.scoreMax = scoreMax;
	}

	public long getScoreAverage() {
		return scoreAverage;
	}

	public void setScoreAverage(long scoreAverage) {
		this.scoreAverage = scoreAverage;
	}

	public long getScoreCap() {
		return scoreCap;
	}

	public void setScoreCap(long scoreCap) {
		this.scoreCap = scoreCap;
	}

	public long getGraphicsScoreCap() {
		return graphicsScoreCap;
	}

	public void setGraphicsScoreCap(long graphicsScoreCap) {
		this.graphicsScoreCap = graphicsScoreCap;
	}
}
