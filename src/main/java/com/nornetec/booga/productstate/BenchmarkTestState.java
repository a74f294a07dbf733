/*
 * Holds the UI-facing status of one benchmark test and preset: its version, the recommended,
 * hidden, compatible and promo flags, and promo app details. It is built either empty for a
 * TestAndPresetType or from a DlcProvidedBenchmarkTest, whose flags set recommended, hidden and
 * promo. The test and the hidden flag are fixed at construction, while the other fields change
 * through setters. Jackson writes the getters in alphabetical order and leaves out isHidden.
 */
package com.nornetec.booga.productstate;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.arielle.productdb.DlcProvidedBenchmarkTest;
import com.nornetec.arielle.productdb.DlcProvidedTestFlag;

@SuppressWarnings("deprecation")
@JsonPropertyOrder(alphabetic = true)
public class BenchmarkTestState {
	
	private final TestAndPresetType benchmarkTest;
	private String version;
	private boolean promoAppInstalled;
	private boolean recommended;
	/**
	 * Defaults to true, and no constructor changes it; only setCompatible does.
	 */
	private boolean compatible = true;
	private boolean promo = false;
	private String promoUrl;
	private final boolean hidden;
	
	public BenchmarkTestState(final TestAndPresetType benchmarkTest) {
		// Starts with an empty version and the recommended, hidden and promo flags false.
		this(benchmarkTest, "", false, false, false);
	}
	
	private BenchmarkTestState(final TestAndPresetType benchmarkTest, 
			final String version, 
			final boolean recommended,
			final boolean hidden,
			final boolean promo) {
		this.benchmarkTest = benchmarkTest;
		this.version = version;
		this.recommended = recommended;
		this.hidden = hidden;
		this.promo = promo;
	}

	/**
	 * Each of RECOMMENDED, HIDDEN and PROMO found in the configuration's flags turns on the
	 * matching field; the version starts empty and compatible stays true.
	 */
	public BenchmarkTestState(final DlcProvidedBenchmarkTest configuration) {
		this(configuration.getBenchmarkTest(), 
				"", 
				configuration.getFlags().contains(DlcProvidedTestFlag.RECOMMENDED),
				configuration.getFlags().contains(DlcProvidedTestFlag.HIDDEN),
				configuration.getFlags().contains(DlcProvidedTestFlag.PROMO));
	}
	
	public TestAndPresetType getBenchmarkTest() {
		return benchmarkTest;
	}
	
	/**
	 * Both deprecated getters read through to the TestAndPresetType, so they hold no state of
	 * their own.
	 */
	@Deprecated
	public BenchmarkTestFamily getBenchmarkTestFamily() {
		return benchmarkTest.getBenchmarkTestFamily();
	}
	
	@Deprecated
	public Preset getPreset() {
		return benchmarkTest.getPreset();
	}

	public boolean isRecommended() {
		return recommended;
	}

	public boolean isCompatible() {
		return compatible;
	}

	public boolean isPromo() {
		return promo;
	}

	public boolean isPromoAppInstalled() {
		return promoAppInstalled;
	}

	public void setPromoAppInstalled(boolean promoAppInstalled) {
		this.promoAppInstalled = promoAppInstalled;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getPromoUrl() {
		return promoUrl;
	}

	@JsonIgnore /* not included in JSON */
	public boolean isHidden() {
		return hidden;
	}

	public void setRecommended(boolean recommended) {
		this.recommended = recommended;
	}

	public void setCompatible(boolean compatible) {
		this.compatible = compatible;
	}

	public void setPromoUrl(String promoUrl) {
		this.promoUrl = promoUrl;
	}

}
