/*
 * At application start, registers any stored license key, then adjusts the shared benchmark states
 * in DmAndroidConstants.benchmarks in place: whether each test can run on this device, which test
 * is recommended, and where the PCMark promo links. Each update pass walks every list in the map.
 * Only after that is the Booga framework initialized, with network use read from the license
 * manager, so registration comes first and the key's license info decides that flag.
 */
package com.nornetec.dmandroid.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.nornetec.arielle.license.LicenseManagerFactory;
import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.booga.application.BaseApplication;
import com.nornetec.booga.application.Booga;
import com.nornetec.booga.application.jsbridge.impl.JavaScriptBridgeImpl;
import com.nornetec.booga.files.impl.AndroidFiles;
import com.nornetec.booga.productstate.BenchmarkTestState;
import com.nornetec.booga.util.SystemUtils;
import com.nornetec.booga.util.VersionUtil;
import com.nornetec.dmandroid.application.service.LicenseKeyFileHandlerImpl;
import com.nornetec.dmandroid.application.util.DmAndroidConstants;
import com.nornetec.dmandroid.slingshot.R;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DmAndroidApplication extends BaseApplication {
	
	private static final Logger logger = LoggerFactory.getLogger(DmAndroidApplication.class);
	
	private static Version VERSION_3_0 = new Version("3.0");
	private static Version VERSION_3_1 = new Version("3.1");
	
	@Override
	public void onCreate() {
		super.onCreate();
		// An empty result means there is no key, and only a non-empty key is registered.
		String licenseKey = LicenseKeyFileHandlerImpl.getInstance(this).readLicenseKey();
		if(!licenseKey.equals("")) {
			LicenseManagerFactory.getLicenseManager().registerLicenseKey(licenseKey);
		}
		updateCompatible(DmAndroidConstants.benchmarks);
		updateRecommendedTest(DmAndroidConstants.benchmarks);
		updatePromoData(DmAndroidConstants.benchmarks);
		Booga.init(new AndroidFiles(this.getAssets()), this, DmAndroidConstants.PRODUCT, DmAndroidConstants.DIR_SIDELOAD, R.drawable.icon_notification, LicenseManagerFactory.getLicenseManager().getLicenseInfo().isNetworkUseAllowed());
		Booga.setVersionFlavor("a2");
	}

	/**
	 * Sling Shot tests need Lollipop (API 21) or newer, and there ES 3.0 presets need OpenGL 3.0
	 * while all other presets need 3.1. For example, a Lollipop device reporting OpenGL 3.0 gets
	 * ES_30 marked compatible and ES_31 not. Tests of any other family are always compatible, and
	 * null entries or entries without a test are skipped.
	 */
	private void updateCompatible(ImmutableMap<String, ImmutableList<BenchmarkTestState>> benchmarks) {
		VersionUtil versionUtil = new VersionUtil(this);
		Version openGlVersion = versionUtil.getOpenGLVersion();
		boolean isLollipop = false;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			isLollipop = true;
		} 
		for(List<BenchmarkTestState> benchmarkTestDtos: benchmarks.values()) {
			for(BenchmarkTestState benchmarkTestDto: benchmarkTestDtos) {
				if(benchmarkTestDto == null || benchmarkTestDto.getBenchmarkTest() == null) {
					continue;
				}
				if(benchmarkTestDto.getBenchmarkTest().getBenchmarkTestFamily() == BenchmarkTestFamily.SLING_SHOT) {
					if(!isLollipop) {
						benchmarkTestDto.setCompatible(false);
					} else {
						if(benchmarkTestDto.getBenchmarkTest().getPreset() == Preset.ES_30 || benchmarkTestDto.getBenchmarkTest().getPreset() == Preset.ES_30_UNLIMITED) {
							benchmarkTestDto.setCompatible(openGlVersion.isGreaterThanOrEquals(VERSION_3_0));
						} else {
							benchmarkTestDto.setCompatible(openGlVersion.isGreaterThanOrEquals(VERSION_3_1));
						}
					}
				} else {
					benchmarkTestDto.setCompatible(true);
				}
			}
		}
	}
	
	/**
	 * For the PCMark promo entry, records whether that app is installed and points the promo at
	 * its launch URL if it is, otherwise at its store URL.
	 */
	private void updatePromoData(ImmutableMap<String, ImmutableList<BenchmarkTestState>> benchmarks) {
		for(List<BenchmarkTestState> benchmarkTestDtos: benchmarks.values()) {
			for(BenchmarkTestState benchmarkTestDto: benchmarkTestDtos) {
				if(benchmarkTestDto == null || benchmarkTestDto.getBenchmarkTest() == null) {
					continue;
				}
				if(benchmarkTestDto.getBenchmarkTest().getBenchmarkTestFamily() == BenchmarkTestFamily.PROMO) {
					if(benchmarkTestDto.getBenchmarkTest().getPreset() == Preset.PCMARK) {
						boolean isInstalled = SystemUtils.appInstalled(this, JavaScriptBridgeImpl.PCMARK_ANDROID_PACKAGE_NAME);
						benchmarkTestDto.setPromoAppInstalled(isInstalled);
						if(isInstalled) {
							benchmarkTestDto.setPromoUrl(JavaScriptBridgeImpl.PCMARK_ANDROID_LAUNCH_URL);
						} else {
							benchmarkTestDto.setPromoUrl(JavaScriptBridgeImpl.PCMARK_ANDROID_STORE_URL);
						}
					}
				}
			}
		}
	}

	/**
	 * In the Sling Shot product, the ES 3.1 test becomes recommended only on OpenGL 3.1 or newer,
	 * and the ES 3.0 test then loses its flag. Otherwise the existing flags stay as they are.
	 * Other products take the recommendation from a saved preference instead.
	 */
	private void updateRecommendedTest(ImmutableMap<String, ImmutableList<BenchmarkTestState>> benchmarks) {
		logger.debug("checking what test to recommend");
		if(DmAndroidConstants.PRODUCT == Product.DM_ANDROID_SLING_SHOT) {
			VersionUtil versionUtil = new VersionUtil(this);
			Version openGlVersion = versionUtil.getOpenGLVersion();
			logger.debug("openGl version: " + openGlVersion.getVersionString());
			
			// If several ES 3.0 Sling Shot entries exist, only the last one found is cleared.
			BenchmarkTestState  option1 = null;
			for(List<BenchmarkTestState> benchmarkTestDtos: benchmarks.values()) {
				for(BenchmarkTestState benchmarkTestDto: benchmarkTestDtos) {
					if(benchmarkTestDto.getBenchmarkTestFamily() == BenchmarkTestFamily.SLING_SHOT) {
						if(benchmarkTestDto.getPreset() == Preset.ES_30) {
							option1 = benchmarkTestDto;
						}
					}
				}
			}
			
			for(List<BenchmarkTestState> benchmarkTestDtos: benchmarks.values()) {
				for(BenchmarkTestState benchmarkTestDto: benchmarkTestDtos) {
					if(benchmarkTestDto.getBenchmarkTestFamily() == BenchmarkTestFamily.SLING_SHOT) {
						if(benchmarkTestDto.getPreset() == Preset.ES_31) {
							if(openGlVersion.isGreaterThanOrEquals(VERSION_3_1)) {
								benchmarkTestDto.setRecommended(true);
								if(option1 != null) {
									option1.setRecommended(false);
								}
							}
						}
					}
				}
			}
		} else {
			// Reads the saved test name from private preferences, and an empty value leaves every
			// flag untouched.
			SharedPreferences prefs = getSharedPreferences("USER_PREFERENCES_FILE", Context.MODE_PRIVATE);
			if(prefs != null) {
				String recommendedTest = prefs.getString("benchmark_settings_recommended_test", "");
				if (!recommendedTest.equals("")) {
					logger.debug("recommended test from settings: " + recommendedTest);
					try {
						// The name is matched against TestAndPresetType constant names. Every
						// state is then rewritten, so only states with the same family and preset
						// stay recommended.
						TestAndPresetType test = TestAndPresetType.getByJavaConstantName(recommendedTest);
						for(List<BenchmarkTestState> benchmarkTestDtos: benchmarks.values()) {
							for(BenchmarkTestState benchmarkTestDto: benchmarkTestDtos) {
								boolean recommend = benchmarkTestDto.getBenchmarkTestFamily() == test.getBenchmarkTestFamily();
								recommend = recommend && benchmarkTestDto.getPreset() == test.getPreset();
								benchmarkTestDto.setRecommended(recommend);
								if(recommend) {
									logger.debug("set test " + benchmarkTestDto.toString() + " recommended");
								}
							}
						}
					} catch(Exception e) {
						// Any failure, such as an unknown name, is only logged at debug level, and
						// flags already rewritten before it keep their new values.
						logger.debug(e.getMessage());
					}
				} else {
					logger.debug("did not find recommended test from settings");
				}
			}
		}
	}
}
