/*
 * Holds application-wide services in static fields and sets them up in init, which must run before
 * the getters return anything but null. The full init records the product, builds the XML result
 * serializer, and reads device and CPU data to create the device list service. It also fixes the
 * external and legacy download-content directories and creates the JavaScript bridge once. The
 * nested data provider feeds the device list service from downloaded content under the external
 * files directory, falling back to bundled data. The move methods relocate the legacy directory
 * into that same location.
 */
package com.nornetec.booga.application;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.Service;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.model.systeminfo.CpuData;
import com.nornetec.arielle.model.systeminfo.SystemInfo;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.ProductVersionKey;
import com.nornetec.arielle.serialization.ResultSerializer;
import com.nornetec.arielle.serialization.xml.impl.JavaxDomResultXmlSerializerImpl;
import com.nornetec.booga.application.jsbridge.JavaScriptBridge;
import com.nornetec.booga.application.jsbridge.impl.JavaScriptBridgeImpl;
import com.nornetec.booga.files.FileHandle;
import com.nornetec.booga.files.Files;
import com.nornetec.booga.services.impl.SystemInfoServiceImpl;
import com.nornetec.booga.util.FileUtils;
import com.nornetec.booga.util.SystemUtils;
import com.nornetec.chops.clientmodel.ChopsClientConfig;
import com.nornetec.sereia.model.MyDeviceInfo;
import com.nornetec.sereia.service.DataProvider;
import com.nornetec.sereia.service.DeviceListService;
import com.nornetec.sereia.service.impl.DeviceListServiceImpl;
import com.google.common.base.Stopwatch;
import com.google.common.collect.ImmutableList;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The API level 8 target covers calls such as getExternalFilesDir, which Android added in that
 * level.
 */
@TargetApi(Build.VERSION_CODES.FROYO)
public final class Booga {

    private static final Logger log = LoggerFactory.getLogger(Booga.class);

    /**
     * Set only by the full init when an application is passed; getNotificationManager and the data
     * provider both read it.
     */
    private static BaseApplication baseApplication;

    private static final String FILE_INITIAL_DEVICELIST = "devicedata/devicelist.json";
    private static final String FILE_DLC_DEVICELIST =
            "/dibbs-devicelist/devicelist4.json";
    private static final String DIR_DLC_DEVICEIMAGES = "/dibbs-deviceimages";

    /**
     * Apart from the serializer, these stay null after an init without an application, unless the
     * bridge was set directly.
     */
    private static ResultSerializer resultSerializer;
    private static JavaScriptBridge javaScriptBridge;
    private static DeviceListService deviceListService;
    private static File dlcDirectory;
    private static File legacyDlcDirectory;
    private static String versionFlavor = "";

    public static Files files;
    public static Product product;

    public static NotificationManager getNotificationManager() {
        return (NotificationManager) baseApplication.getSystemService(Service.NOTIFICATION_SERVICE);
    }

    public static ResultSerializer getResultSerializer() {
        return resultSerializer;
    }

    public static DeviceListService getDeviceListService() {
        return deviceListService;
    }

    public static JavaScriptBridge getJavaScriptBridge() {
        return javaScriptBridge;
    }

    /**
     * A bridge set before init is kept, because init builds its own only when this field is null.
     */
    @Deprecated
    public static void setJavaScriptBridge(JavaScriptBridge javaScriptBridge) {
        Booga.javaScriptBridge = javaScriptBridge;
    }

    /**
     * Initialises without an application: only files, a null product and the serializer are set,
     * and a warning is logged.
     */
    public static void init(Files files) {
        init(files, null, null, null, 0, false);
    }

    /**
     * A later call rebuilds the serializer and, when an application is given, the device list
     * service, but it keeps an existing bridge.
     */
    public static void init(Files files, BaseApplication baseApplication, Product product, File sideloadDir, int iconId, boolean allowNetUsage) {
        Stopwatch initTime = Stopwatch.createStarted();
        Stopwatch deviceListTime = Stopwatch.createUnstarted();
        Booga.files = files;
        // The original product is kept so the device list service and the ignored-test choice can
        // still recognise the sling shot variant after it is folded into DM_ANDROID below.
        Product subProduct = product;
        if (product == Product.DM_ANDROID_SLING_SHOT) {
            product = Product.DM_ANDROID;
        }
        Booga.product = product;
        resultSerializer = new JavaxDomResultXmlSerializerImpl();

        if (baseApplication != null) {
            // The version is the package's version name, or an empty string when the package
            // cannot be found.
            ProductVersionKey productVersionKey = new ProductVersionKey(product, new Version(getVersionString(baseApplication)));
            log.info(productVersionKey.toString());

            Booga.baseApplication = baseApplication;
            SystemInfo si = new SystemInfoServiceImpl(baseApplication.getApplicationContext()).getSystemInfo();
            MyDeviceInfo myDeviceInfo = new MyDeviceInfo(Build.BRAND,
                    Build.MODEL,
                    Build.DEVICE,
                    Build.MANUFACTURER,
                    getCpuModel(si),
                    SystemUtils.getDisplaySize(baseApplication),
                    Build.VERSION.RELEASE);
            log.info("my device: brand {}, model{}, device {}, manufacturer {}, cpumodel {}", myDeviceInfo.getBrand(), myDeviceInfo.getModel(), myDeviceInfo.getDevice(), myDeviceInfo.getManufacturer(), myDeviceInfo.getCpuModel());
            // Only construction of the device list service is timed, so the logged device list
            // time stays zero when no application is given.
            deviceListTime.start();
            deviceListService = new DeviceListServiceImpl(subProduct, myDeviceInfo, new DeviceListDataProvider());
            deviceListTime.stop();
            // The legacy directory is the application directory's dlc folder.
            // moveLegacyDirectoryToExternal moves it to dlc under this external files directory,
            // the same path the data provider reads.
            dlcDirectory = baseApplication.getExternalFilesDir(null);
            legacyDlcDirectory = new File(FileUtils.getApplicationDirectory(baseApplication), "dlc");

            if (javaScriptBridge == null) {
                ChopsClientConfig chopsConfig = new ChopsClientConfig();
                chopsConfig.setProductVersionKey(productVersionKey);
                chopsConfig.setAllowNetUsage(allowNetUsage);
                chopsConfig.setInstallDir(dlcDirectory);
                chopsConfig.setSideloadDir(sideloadDir);
                // Sling shot builds skip both ice storm families, plain DM_ANDROID skips sling
                // shot, and any other product sets no ignored tests.
                if (product == Product.DM_ANDROID) {
                    if (subProduct == Product.DM_ANDROID_SLING_SHOT) {
                        chopsConfig.setIgnoredTests(ImmutableList.of(BenchmarkTestFamily.ICE_STORM, BenchmarkTestFamily.ICE_STORM_ULTRA));
                    }
                    else {
                        chopsConfig.setIgnoredTests(ImmutableList.of(BenchmarkTestFamily.SLING_SHOT));
                    }
                }

                javaScriptBridge = new JavaScriptBridgeImpl(chopsConfig, iconId);
            }
        }
        else {
            log.warn(
                    "Booga services have not been initialized properly! Affected services: {}, {}, {}",
                    BaseApplication.class.getSimpleName(), DeviceListService.class.getSimpleName(),
                    JavaScriptBridge.class.getSimpleName()
            );
        }
        log.trace("[startup] Booga.init {} ms (device list {} ms)", initTime.elapsed(TimeUnit.MILLISECONDS), deviceListTime.elapsed(TimeUnit.MILLISECONDS));
    }

    public static void setVersionFlavor(String flavor) {
        versionFlavor = flavor;
    }

    public static String getVersionFlavor() {
        return versionFlavor;
    }

    /**
     * Takes the first non-null model among the CPUs in order, so models null then A yield A. With
     * no system info, no CPUs or only null models, the result is an empty string.
     */
    private static String getCpuModel(SystemInfo systemInfo) {
        String cpuModel = null;
        if (systemInfo != null) {
            for (CpuData cpuData : systemInfo.getCpus()) {
                if (cpuModel == null) {
                    cpuModel = cpuData.getModel();
                }
            }
        }
        if (cpuModel == null) {
            cpuModel = "";
        }
        return cpuModel;
    }

    /**
     * Each call resolves the external files directory again and prefers downloaded files there
     * over bundled ones, so content that arrives after init is picked up.
     */
    private static final class DeviceListDataProvider implements DataProvider {

        @Override
        public byte[] getData() {
            // Needs the full init, since it reads baseApplication; the resulting path ends in
            // /dlc/dibbs-devicelist/devicelist4.json.
            String appDir = Booga.baseApplication.getExternalFilesDir(null) + "/dlc";
            String deviceListDir = appDir + FILE_DLC_DEVICELIST;

            FileHandle dlcDeviceList = files.absolute(deviceListDir);
            byte[] data;
            if (dlcDeviceList.exists()) {
                log.info("loading devicelist from {}", deviceListDir);
                data = dlcDeviceList.readBytes();
            }
            else {
                log.info("loading devicelist from initial source");
                // The bundled device list is used until a downloaded copy exists at the path
                // above.
                data = files.internal(FILE_INITIAL_DEVICELIST).readBytes();
            }

            return data;
        }

        @Override
        public String getImagePath() {
            String appDir = Booga.baseApplication.getExternalFilesDir(null) + "/dlc";
            String deviceImageDir = appDir + DIR_DLC_DEVICEIMAGES;

            FileHandle dlcDeviceImagesDir = files.absolute(deviceImageDir);
            String deviceImagePath;
            // With downloaded images, a path ending in /dlc/dibbs-deviceimages is returned as one
            // ending in /dlc/dibbs-device. Otherwise images come from the bundled assets'
            // devicedata folder.
            if (dlcDeviceImagesDir.exists()) {
                // strips the trailing "images" from the directory path
                deviceImagePath = deviceImageDir.substring(0, deviceImageDir.length() - 6);
            }
            else {
                deviceImagePath = "file:///android_asset/devicedata/";
            }
            return deviceImagePath;
        }
    }

    private static File getDlcDirectory() {
        return dlcDirectory;
    }

    /**
     * Move the DLC directory in old location under application directory to the new location under application data
     * directory
     */
    public static void moveLegacyDirectoryToExternal() {
        moveLegacyDirectoryToExternal(null);
    }

    /**
     * The callback may be null, as the overload without arguments passes. Both directories come
     * from the full init, and the outcome of FileUtils.move is only logged, not returned.
     */
    public static void moveLegacyDirectoryToExternal(FileUtils.IoProgressCallback callback) {
        log.info("[chops-relocate] relocating dlc");
        if (FileUtils.move(getLegacyDlcDirectory(), new File(getDlcDirectory(), "dlc"), callback)) {
            log.info("[chops-relocate] completed");
        } else {
            log.error("[chops-relocate] failed to transfer chops content");
        }
    }

    /**
     * Relies on the full init having set the legacy directory.
     */
    public static boolean isLegacyDirectoryPresent() {
        File legacyDlcDirectory = getLegacyDlcDirectory();
        return legacyDlcDirectory.exists();
    }

    /**
     * On a missing package the stack trace is printed and the empty default is returned.
     */
    private static String getVersionString(BaseApplication baseApplication) {
        String version = "";

        try {
            PackageInfo pInfo = baseApplication.getPackageManager().getPackageInfo(baseApplication.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }

    private static File getLegacyDlcDirectory() {
        return legacyDlcDirectory;
    }

}
