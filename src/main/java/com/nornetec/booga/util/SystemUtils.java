/*
 * Static helpers that query Android system services for device state: wake lock, orientation,
 * keyguard, installed packages, battery, memory, processes and display size. Most calls take a
 * fresh Context and keep nothing, but the wake lock is one static instance shared by every caller.
 * Battery data comes from the sticky ACTION_BATTERY_CHANGED intent and is copied into a SystemInfo
 * model. extractDebugInfo gathers several of the memory and process helpers into one string map
 * for logging.
 */
package com.nornetec.booga.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.provider.Settings;
import android.view.Display;
import android.view.WindowManager;

import com.nornetec.arielle.model.systeminfo.PowerSourceType;
import com.nornetec.arielle.model.systeminfo.SystemInfo;
import com.nornetec.sereia.model.Dimension;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SystemUtils {
	private final static Logger logger = LoggerFactory.getLogger(SystemUtils.class);

	private static final String DATE_FORMAT = "yyyy-MM-dd-HH-mm-ss";
	/**
	 * Created lazily from the first Activity passed to setDisplayDimPrevention and reused
	 * afterwards, so acquire and release calls from different activities act on the same lock.
	 */
	private static WakeLock wakeLock;

	public static void setDisplayDimPrevention(Activity activity, boolean prevent) {
		if (wakeLock==null) {
			PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Full Wake Lock");
		}

		// The isHeld checks make repeated calls idempotent: prevent=true twice acquires once, and
		// prevent=false without a held lock does nothing.
		if (prevent && !wakeLock.isHeld()) {
			wakeLock.acquire();
		} else if (!prevent && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	public static String getScreenOrientation(Context ctx) {
		// Any orientation other than landscape, including undefined or square, is reported as
		// "portrait".
		return ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE?"landscape":"portrait";
	}

	public static String getUniqueSystemId(Context ctx) {
		return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static boolean isKeyguardOn(Context context) {
		KeyguardManager km = (KeyguardManager) context.getSystemService(Activity.KEYGUARD_SERVICE);      
		boolean isKeyguardOn = false;        
		if (km != null) {
			isKeyguardOn = km.isKeyguardLocked();
		}
		return isKeyguardOn;
	}

	public static boolean appInstalled(Context ctx, String packageId) {
		PackageManager pm = ctx.getPackageManager();
		boolean app_installed;
		try {
			pm.getPackageInfo(packageId, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	/**
	 * Builds "3dmandroid-<android id>-<timestamp>.xml", where the timestamp is the local time as
	 * year-month-day-hour-minute-second joined by hyphens, so two calls in the same second give
	 * the same name.
	 */
	public static String createResultFileName(Context ctx) {
		StringBuffer sb = new StringBuffer();
		sb.append("3dmandroid-");
		sb.append(SystemUtils.getUniqueSystemId(ctx));
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		String dateStr =  sdf.format(cal.getTime());
		sb.append("-" + dateStr);
		sb.append(".xml");
		return sb.toString();
	}

	/**
	 * Reads the current power source type from the sticky battery changed intent.
	 */
	public static PowerSourceType getPowerSourceType(Context ctx) {
		// Registering a null receiver returns the current sticky battery intent without
		// subscribing to later updates.
		Intent batteryIntent = ctx.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		// -1 is the fallback when the plugged extra is absent, and it is passed unchanged to
		// fromAndroidPluggedId.
		int plugState = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
		return PowerSourceType.fromAndroidPluggedId(plugState);
	}

	public static void updateSiFromBatteryChangedIntent(Context ctx, SystemInfo si) {
		try {
			Intent batteryIntent = ctx.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			int plugState = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
			PowerSourceType powerSourceType = PowerSourceType.fromAndroidPluggedId(plugState);
			si.getPowerSource().setType(powerSourceType);
			// Both the current and the maximum detected type are set to the same value read now.
			si.getPowerSource().setMaxDetectedType(powerSourceType);

			int rawlevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			int level = -1;
			// The level is a percentage: raw 45 with scale 50 gives (int)(100.0*45/50) = 90; a
			// missing extra or a zero scale leaves -1.
			if (rawlevel >= 0 && scale > 0) {
				level = (int) (100.0 * (double) rawlevel / (double) scale); 
			}
			si.getBattery().setLevel(level);
		} catch (Exception e) {
			logger.error("updateSiFromBatteryChangedIntent failed", e);
		}	
	}

	public static long getAvailableMemory(Activity ctx) {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
		// Converts bytes to whole mebibytes (1024*1024), truncating: 1572864 bytes gives 1.
		long availableMegs = mi.availMem / 1048576L;
		return availableMegs;
	}

	public static String getAvailableProcessesWithMemoryUsage(Activity ctx) {
		ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
		// TreeMap orders the output by process name; two processes with the same name keep only
		// the later entry.
		Map<String, String> pidMap = new TreeMap<String, String>();
		for(ActivityManager.RunningAppProcessInfo runningAppProcessInfo : procInfos) {

			Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(new int[]{runningAppProcessInfo.pid});
			// The memory totals are in kilobytes; integer division by 1024 truncates before
			// Math.round, so 2047 kB gives 1.
			String memoryStr = "private: " + String.valueOf(Math.round(memoryInfoArray[0].getTotalPrivateDirty() / 1024))
					+ ", pss:" + String.valueOf(Math.round(memoryInfoArray[0].getTotalPss() / 1024))
					+ ", shared:" + String.valueOf(Math.round(memoryInfoArray[0].getTotalSharedDirty() / 1024));
			pidMap.put(runningAppProcessInfo.processName, memoryStr);
		}
		StringBuilder sb = new StringBuilder();
		// Output looks like "name - [private: X, pss:Y, shared:Z], " for each process, with a
		// trailing comma and space.
		for (String pid : pidMap.keySet()) {
			sb.append(pid + " - [");
			sb.append(pidMap.get(pid));
			sb.append("], ");
		}
		return sb.toString();
	}

	public static Map<String, String> extractDebugInfo(Activity ctx) {
		Map<String, String> debugParams = new HashMap<String, String>();
		// This test is inverted from getScreenOrientation: only portrait maps to "portrait", and
		// every other value maps to "landscape".
		debugParams.put("orientation", ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? "portrait" : "landscape");
		debugParams.put("cpucores", String.valueOf(SystemInfoUtil.getAvailableProcessors()));
		debugParams.put("availablememory", String.valueOf(getAvailableMemory(ctx)));
		debugParams.put("processes", String.valueOf(getAvailableProcessesWithMemoryUsage(ctx)));
		logger.debug("cpucores: " + debugParams.get("cpucores"));
		logger.debug("availablememory: " + debugParams.get("availablememory"));
		return debugParams;
	}

	public static Dimension getDisplaySize(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Width and height are in pixels for the current rotation, so they swap when the device
		// turns.
		return new Dimension(display.getWidth(), display.getHeight());
	}
}
