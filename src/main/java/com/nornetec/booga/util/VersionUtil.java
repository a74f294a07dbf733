/*
 * Reports the app's version name, the version of a bundled work component, and the device's OpenGL
 * ES version. The work version is read from a "-dependencies.properties" resource on the class
 * path, loaded by a private helper that returns empty properties on any failure, so callers get an
 * empty string rather than an exception.
 */
package com.nornetec.booga.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.model.types.Product;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class VersionUtil {
	private static final String TAG = "VersionUtil";
	private final Context ctx;
	public static final String UNABLE_TO_DETERMINE_UI_VERSION = "unknown";

	public VersionUtil(Context ctx) {
		this.ctx = ctx;
	}

	public String getVersionName() {


		String version;
		try {
			PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0); 
			// A package without a versionName, or a lookup failure, both yield the "unknown"
			// constant.
			if (pInfo.versionName==null) {
				version = UNABLE_TO_DETERMINE_UI_VERSION;
			} else {
				version = pInfo.versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("com.nornetec.dmandroid.application.util.VersionUtil", "Unable to get package name for retrieving android application version", e);
			version = UNABLE_TO_DETERMINE_UI_VERSION;
		} 
		return version;
	}


	public String getWorkVersion() {
		Properties dependencies = loadDependencies(Product.PCM_ANDROID);

		String version = "";
		// Only keys with three slash-separated parts whose middle part is PCMarkAndroidWork count,
		// e.g. "a/PCMarkAndroidWork/version"; if several match, the last one in iteration order
		// wins, and with no match the result is "".
		for (String key : dependencies.stringPropertyNames()) {
			if (key.endsWith("/version")) {
				String pieces[] = key.split("/");
				if (pieces.length == 3 && pieces[1].equals("PCMarkAndroidWork")) {
					Version v = new Version(dependencies.getProperty(key));
					version = v.getVersionString(2);
				}
			}
		}
		return version;
	}

	public Version getOpenGLVersion() {
		ActivityManager activityManager = 
				(ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
		return new Version(configurationInfo.getGlEsVersion());
	}


	private Properties loadDependencies(Product product) {
		Properties props;
		// The resource name is the product short name followed by "-dependencies.properties",
		// looked up through this class's class loader.
		InputStream is = VersionUtil.class.getClassLoader().getResourceAsStream(product.getShortName() + "-dependencies.properties");

		if (is == null) {
			Log.e(TAG, "could not find dependency properties, unable to report dependencies and versions in the result file");
			props = new Properties();
		} else {
			props = new Properties();
			try {
				// If loading fails part way, the properties read so far are still returned; the
				// stream is closed in every case.
				props.load(is);
			} catch (IOException e) {
				Log.e(TAG, "failed to load dependency properties, unable to report dependencies and versions in the result file", e);
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					Log.w(TAG, "failed to close dependency properties stream", e);
				}
			}
		}
		return props;
	}
}
