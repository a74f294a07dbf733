/*
 * Holds fixed settings for the Sling Shot Android app and two lookup tables built once, when the
 * class loads. getNativeWrapperInterface first calls getWorkloadActivity to map a workload type to
 * the Activity class that runs it. It then maps that Activity class to a native wrapper class, so
 * an unknown workload type fails at the first lookup. The benchmarks map groups benchmark test
 * states under data package keys.
 */
package com.nornetec.dmandroid.application.util;

import android.app.Activity;
import android.os.Environment;

import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.arielle.model.types.WorkloadType;
import com.nornetec.booga.nativewrapper.NativeWrapperInterface;
import com.nornetec.booga.nativewrapper.impl.ArkanNativeWrapperImpl;
import com.nornetec.booga.productstate.BenchmarkTestState;
import com.nornetec.dmarkan.workload.workload.WorkloadActivity;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.File;

public class DmAndroidConstants {

    public static final Product PRODUCT = Product.DM_ANDROID_SLING_SHOT;

    public static final Version ICE_STORM_VERSION = new Version("1.2");
    public static final Version SLING_SHOT_VERSION = new Version("1.0");
    public static final Version ICE_STORM_ULTRA_VERSION = new Version("0.2");

    public static final String VERSION_FLAVOR = "a2";

    /**
     * The folder name comes from the generic DM_ANDROID product, not from PRODUCT, so it does not
     * follow the Sling Shot product set above.
     */
    public static final String DMDIR_ON_SD_CARD = Product.DM_ANDROID.getName();

    /**
     * The external storage root is read once, at class initialization, and is not looked up again
     * if storage changes later.
     */
    public static final File DIR_SIDELOAD = Environment.getExternalStorageDirectory();

    public static final String DEVICE_LIST_UPDATE_URL = "https://s3.amazonaws.com/android-devices/";
    /**
     * System property that, when set, replaces DEVICE_LIST_UPDATE_URL (e.g. with a local server).
     */
    public static final String DEVICE_LIST_UPDATE_URL_PROPERTY = "devicelist.baseUrl";
    public static final String DEVICE_LIST_FILE = "devicelist3.json";
    public static final String DEVICE_LIST_IMAGES_DIR = "images";
    public static final String DEVICE_LIST_DOWNLOAD_FILE = "devicelist_download.json";

    public static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";

    public static final String INTERNAL_KEY_FILE_PATH = "/data/data/com.nornetec.dmandroid.slingshot/files/key.txt";

    public static final String VIEW_FRONT = "view_3dmark";
    public static final String VIEW_FRONT_HTML = "view_3dmark.html";
    public static final String VIEW_HELP = "view_help_slingshot";
    public static final String VIEW_HELP_HTML = "view_help_slingshot.html";
    public static final String VIEW_SETTINGS = "view_settings";
    public static final String VIEW_BENCHMARKS = "view_benchmarks";
    public static final String VIEW_DEVICELIST = "view_devicelist";
    public static final String VIEW_MYDEVICE = "view_mydevice";
    public static final String VIEW_DEVICEDETAILS = "view_devicedetails";
    public static final String VIEW_SCOREDETAILS = "view_scoredetails";

    public static final String RESULTS_UPDATED_ACTION = "resultsUpdatedAction";

    public static final String LICENSE_KEY_FILE_NAME = "key.txt";

    /**
     * The keys are data package names, each mapped to the test states it carries. The two device
     * list entries map to empty lists, so they hold no tests. Each BenchmarkTestState is created
     * once and shared through this static field, so any state stored in it is seen by every user
     * of the map. ImmutableMap keeps insertion order, so iterating the map visits the packages in
     * the order written here.
     */
    public static final ImmutableMap<String, ImmutableList<BenchmarkTestState>> benchmarks =
            ImmutableMap.of("slingshot-android-data", ImmutableList.of(
                            new BenchmarkTestState(TestAndPresetType.get(BenchmarkTestFamily.SLING_SHOT, Preset.ES_30)),
                            new BenchmarkTestState(TestAndPresetType.get(BenchmarkTestFamily.SLING_SHOT, Preset.ES_31)),
                            new BenchmarkTestState(TestAndPresetType.get(BenchmarkTestFamily.SLING_SHOT, Preset.ES_30_UNLIMITED)),
                            new BenchmarkTestState(TestAndPresetType.get(BenchmarkTestFamily.SLING_SHOT, Preset.ES_31_UNLIMITED))

                    ),
                    "promo-data", ImmutableList.of(
                            new BenchmarkTestState(TestAndPresetType.get(BenchmarkTestFamily.PROMO, Preset.PCMARK))
                    ),
                    "dibbs-devicelist", ImmutableList.<BenchmarkTestState>of(),
                    "dibbs-deviceimages", ImmutableList.<BenchmarkTestState>of()
            );

    /**
     * All 20 workload types, in five preset groups of four, map to the same WorkloadActivity. Only
     * the keys decide which workload types are accepted.
     */
    private static final ImmutableMap<WorkloadType, Class<? extends Activity>> activityClassByWorkloadType;

    static {
        ImmutableMap.Builder<WorkloadType, Class<? extends Activity>> builder;
        builder = ImmutableMap.builder();

        // Sling Shot
        builder.put(WorkloadType.SLING_SHOT_DEMO_CUSTOM, WorkloadActivity.class);
        builder.put(WorkloadType.SLING_SHOT_GT1_CUSTOM, WorkloadActivity.class);
        builder.put(WorkloadType.SLING_SHOT_GT2_CUSTOM, WorkloadActivity.class);
        builder.put(WorkloadType.SLING_SHOT_PHYSICS_CUSTOM, WorkloadActivity.class);

        builder.put(WorkloadType.SLING_SHOT_DEMO_ES_30, WorkloadActivity.class);
        builder.put(WorkloadType.SLING_SHOT_GT1_ES_30, WorkloadActivity.class);
        builder.put(WorkloadType.SLING_SHOT_GT2_ES_30, WorkloadActivity.class);
        builder.put(WorkloadType.SLING_SHOT_PHYSICS_ES_30, WorkloadActivity.class);

        builder.put(WorkloadType.SLING_SHOT_DEMO_ES_31, WorkloadActivity.class);
        builder.put(WorkloadType.SLING_SHOT_GT1_ES_31, WorkloadActivity.class);
        builder.put(WorkloadType.SLING_SHOT_GT2_ES_31, WorkloadActivity.class);
        builder.put(WorkloadType.SLING_SHOT_PHYSICS_ES_31, WorkloadActivity.class);

        builder.put(WorkloadType.SLING_SHOT_DEMO_ES_30_UNLIMITED, WorkloadActivity.class);
        builder.put(WorkloadType.SLING_SHOT_GT1_ES_30_UNLIMITED, WorkloadActivity.class);
        builder.put(WorkloadType.SLING_SHOT_GT2_ES_30_UNLIMITED, WorkloadActivity.class);
        builder.put(WorkloadType.SLING_SHOT_PHYSICS_ES_30_UNLIMITED, WorkloadActivity.class);

        builder.put(WorkloadType.SLING_SHOT_DEMO_ES_31_UNLIMITED, WorkloadActivity.class);
        builder.put(WorkloadType.SLING_SHOT_GT1_ES_31_UNLIMITED, WorkloadActivity.class);
        builder.put(WorkloadType.SLING_SHOT_GT2_ES_31_UNLIMITED, WorkloadActivity.class);
        builder.put(WorkloadType.SLING_SHOT_PHYSICS_ES_31_UNLIMITED, WorkloadActivity.class);

        // build() rejects duplicate keys, so registering a workload type twice would make class
        // initialization fail on the first use of these constants.
        activityClassByWorkloadType = builder.build();
    }

    /**
     * The containsKey check means the method never returns null. Any unregistered type, including
     * a null argument, throws a RuntimeException that names the type.
     */
    public static Class<? extends Activity> getWorkloadActivity(WorkloadType workloadType) {
        if (!activityClassByWorkloadType.containsKey(workloadType)) {
            throw new RuntimeException("Activity class for workloadType " + workloadType + " is unknown");
        }

        return activityClassByWorkloadType.get(workloadType);
    }

    /**
     * Only WorkloadActivity is registered here, so every workload type accepted above resolves to
     * ArkanNativeWrapperImpl.
     */
    private static final ImmutableMap<Class<? extends Activity>, Class<? extends NativeWrapperInterface>> nativeWrapperByActivity;

    static {
        ImmutableMap.Builder<Class<? extends Activity>, Class<? extends NativeWrapperInterface>> builder = ImmutableMap.builder();
        builder.put(WorkloadActivity.class, ArkanNativeWrapperImpl.class);
        nativeWrapperByActivity = builder.build();
    }

    /**
     * Example: SLING_SHOT_GT1_ES_31 maps to WorkloadActivity and then to ArkanNativeWrapperImpl.
     * The second exception can only occur if an Activity added to the first table has no entry in
     * this one.
     */
    public static Class<? extends NativeWrapperInterface> getNativeWrapperInterface(WorkloadType workloadType) {
        Class<? extends Activity> activityClass = getWorkloadActivity(workloadType);
        if (!nativeWrapperByActivity.containsKey(activityClass)) {
            throw new RuntimeException("Native wrapper class for workloadType " + workloadType + " is unknown");
        }

        return nativeWrapperByActivity.get(activityClass);
    }
}
