/*
 * Packs a benchmark run into a zip result package and reads single entries back out of such
 * packages. createResultFile picks a target path from the run's settings or builds a timestamped
 * default under external storage, then writeResultFileContents fills the zip entry by entry. After
 * that, a media scan exposes the file, and a copy goes to the default folder if the target lay
 * elsewhere. Each read method opens the zip, fetches one named entry through getZipStream and
 * closes the zip once it has consumed the stream. Pending media scans are tracked in the shared
 * scanners list, and a registered ScannerListener is told when that list drains to empty.
 */
package com.nornetec.booga.services;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.nornetec.arielle.benchmarkresult.ExportService;
import com.nornetec.arielle.benchmarkresult.impl.ExportServiceImpl;
import com.nornetec.arielle.csv.CsvReader;
import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.Setting;
import com.nornetec.arielle.model.device.DeviceClassifier;
import com.nornetec.arielle.model.device.DeviceIdentifier;
import com.nornetec.arielle.model.device.DeviceOs;
import com.nornetec.arielle.model.device.DeviceOsType;
import com.nornetec.arielle.model.device.MobileSystemInfo;
import com.nornetec.arielle.model.device.MobileSystemInfoImpl;
import com.nornetec.arielle.model.systeminfo.CpuData;
import com.nornetec.arielle.model.systeminfo.SystemInfo;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.SettingType;
import com.nornetec.arielle.monitoring.MonitoringData;
import com.nornetec.arielle.resultpackage.ResultPackageAsModels;
import com.nornetec.arielle.resultpackage.impl.MobileResultPackageAsModels;
import com.nornetec.arielle.serialization.SystemInfoSerializer;
import com.nornetec.arielle.serialization.json.impl.SystemInfoSerializerImpl;
import com.nornetec.arielle.serialization.xml.impl.JavaxDomResultXmlSerializerImpl;
import com.nornetec.arielle.util.StringUtils;
import com.nornetec.arielle.util.XmlUtil;
import com.nornetec.booga.util.DebugUtil;
import com.nornetec.booga.util.StreamUtil;
import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.io.ByteStreams;
import com.google.common.io.Files;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.impl.InPlaceRollingLogFile;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Holds only static state and helpers, and the private constructor blocks instances. The TargetApi
 * annotation tells lint to treat the class as targeting API level 9.
 */
@TargetApi(9)
public class BenchmarkResultStorageUtil {

    /**
     * Uses hyphens between hour, minute, second and milliseconds, so generated file names carry no
     * colons, which FAT file systems reject.
     */
    private static final String ISO_TIMESTAMP_FORMAT_FAT_FRIENDLY = "yyyy-MM-dd'T'HH-mm-ss-SSS";
    private static final Logger logger = LoggerFactory.getLogger(BenchmarkResultStorageUtil.class);
    private static final String RESULT_FILE_SUFFIX = ".zip";
    /**
     * A single shared instance both parses the run-state XML entry when reading and builds it when
     * writing.
     */
    private static final JavaxDomResultXmlSerializerImpl reader = new JavaxDomResultXmlSerializerImpl();
    /**
     * A shared JSON serializer for the system info entry, used in both directions.
     */
    private static final SystemInfoSerializer systemInfoSerializer = new SystemInfoSerializerImpl();
    /**
     * Passed to CsvReader.parseMonitoringData as the row limit, set to the largest value an int
     * can hold.
     */
    public static final int MAX_MONITORING_DATA_ROWS = Integer.MAX_VALUE;

    /**
     * Holds one listener, which is notified when the scanners list becomes empty. Each
     * addScanningListener call that finds scans pending replaces it, and it is never reset to
     * null, so it can fire again after later scans complete.
     */
    private static ScannerListener scannerListener = null;
    /**
     * Holds the scans that have started and not yet completed. Every access to this list and to
     * scannerListener synchronizes on the list, because SingleMediaScanner completion callbacks
     * may arrive on another thread.
     */
    private static List<SingleMediaScanner> scanners = new ArrayList<SingleMediaScanner>();

    private BenchmarkResultStorageUtil() {
    }

    /**
     * Runs after each scan completes and fires the listener only once no scans remain. A run that
     * started two scans (the result file and its sdcard copy) therefore reports once, after the
     * second one finishes.
     */
    private static void checkScannerStatus() {
        synchronized (scanners) {
            if (scannerListener != null) {
                if(scanners.size() == 0) {
                    scannerListener.scanningFinished();
                }
            }
        }
    }

    /**
     * If nothing is pending, the listener is called at once on the caller's thread and is not
     * kept. Otherwise it is stored and called later by checkScannerStatus. A null listener is
     * ignored and leaves any earlier one in place.
     */
    public static void addScanningListener(ScannerListener listener) {
        if(listener != null) {
            synchronized (scanners) {
                if(scanners.size() == 0) {
                    listener.scanningFinished();
                }else {
                    scannerListener = listener;
                }
            }
        }
    }

    /**
     * Read Arielle.xml from a result package, parse and return it
     *
     * @param resultFile Result package to read
     * @return First Arielle.xml from the zip file
     */

    public static BenchmarkRunState readBenchmarkRunState(File resultFile) {
        // getZipFile throws a RuntimeException for a null or unreadable file. So a missing package
        // fails loudly, while a missing entry only yields null.
        ZipFile zipFile = getZipFile(resultFile);
        InputStream is = getZipStream(zipFile, "Arielle.xml");

        // Here the zip is closed explicitly, because the try/finally below is not reached on this
        // path.
        if (is == null) {
            logger.error("given zip file did not contain a result file, resultFilePath: {}", resultFile);
            closeZipFile(zipFile);
            return null;
        }

        try {
            // If parsing throws, the finally block still closes the zip and the exception
            // propagates to the caller.
            BenchmarkRunState state = reader.deserializeDocument(XmlUtil.streamToDocument(is));

            return state;
        } finally {
            // Closing the ZipFile also closes the entry streams it returned.
            closeZipFile(zipFile);

        }
    }

    /**
     * Open a result package, read Systeminfo.json, parse and return as MobileSystemInfo
     */

    public static MobileSystemInfo readSystemInfo(File resultFile) {
        MobileSystemInfo systemInfo = null;
        ZipFile zipFile = getZipFile(resultFile);
        InputStream is = getZipStream(zipFile, "Systeminfo.json");

        if (is == null) {
            logger.error("given zip file did not contain a result file, resultFilePath: {}", resultFile);
            closeZipFile(zipFile);
            return systemInfo;
        }

        try {
            // The entry is decoded as UTF-8. This matches createSI, whose getBytes() uses the
            // platform default charset, which is UTF-8 on Android.
            systemInfo = systemInfoSerializer.deserialize(new String(ByteStreams.toByteArray(is), Charsets.UTF_8));
            return systemInfo;
        } catch (IOException e) {
            logger.error("given zip file did not contain valid system info file, resultFilePath: {}", resultFile, e);
            return systemInfo;
        } finally {
            closeZipFile(zipFile);

        }
    }

    /**
     * Returns the raw run-state XML text decoded as UTF-8, or null if the entry is absent or
     * unreadable. exportLegacyResultXmlIntoFile reparses this string.
     */
    public static String readBenchmarkRunStateXmlIntoString(File resultFile) {
        String resultFileString = null;
        ZipFile zipFile = getZipFile(resultFile);
        InputStream is = getZipStream(zipFile, "Arielle.xml");


        if (is == null) {
            logger.error("given zip file did not contain a result file, resultFilePath: {}", resultFile);
            closeZipFile(zipFile);

        } else {
            try {
                resultFileString = new String(ByteStreams.toByteArray(is), Charsets.UTF_8);
            } catch (IOException e) {
                logger.error("given zip file did not contain valid result file, resultFilePath: {}", resultFile, e);

            } finally {
                closeZipFile(zipFile);

            }
        }

        return resultFileString;
    }

    /**
     * Wraps the checked IOException in a RuntimeException so callers need no throws clause.
     */
    private static ZipFile getZipFile(File resultFile) {
        Preconditions.checkNotNull(resultFile);
        ZipFile zipFile;
        try {
            zipFile = new ZipFile(resultFile);
        } catch (IOException e) {
            logger.error("could not open zip path: {}", resultFile, e);
            throw new RuntimeException(e);
        }
        return zipFile;
    }

    /**
     * The returned entry stream is usable only while the ZipFile stays open, and each caller
     * closes the zip after reading from it.
     */
    private static InputStream getZipStream(ZipFile zip, String fileName) {
        InputStream is;
        try {
            ZipEntry entry = zip.getEntry(fileName);
            // a missing entry is reported to the caller as null
            if (entry == null) {
                return null;
            }
            is = zip.getInputStream(entry);
        } catch (IOException e) {
            logger.error("could not read benchmark run state", e);

            throw new RuntimeException(e);
        }
        return is;
    }

    /**
     * Close failures are only logged, so a close failure does not replace the result the reader
     * returns.
     */
    private static void closeZipFile(ZipFile zipFile) {
        try {
            zipFile.close();
        } catch (IOException e) {
            logger.error("failed to close stream", e);
        }
    }

    /**
     * Returns null when the entry is missing or the CSV cannot be read. A package written without
     * readable monitoring data still has this entry, but with zero bytes (see getCsvInputStream).
     */
    public static MonitoringData readMonitoringCsv(File resultFile) {
        MonitoringData data = null;
        ZipFile zipFile = getZipFile(resultFile);
        InputStream is = getZipStream(zipFile, "Monitoring.csv");

        if (is == null) {
            logger.error("given zip file did not contain a monitoring data file, resultFile: {}", resultFile);
            closeZipFile(zipFile);

        } else {
            try {
                CsvReader csvReader = new CsvReader(is);
                data = csvReader.parseMonitoringData(MAX_MONITORING_DATA_ROWS);
            } catch (IOException e) {
                logger.error("Error reading monitoring data from zip file, resultFile: {}", resultFile, e);
            } finally {
                closeZipFile(zipFile);
            }
        }

        return data;
    }

    /**
     * Resolves symlinks and relative parts, so the prefix test in
     * isDefaultAutomationResultFileLocation compares one spelling of each path.
     */
    public static File canonicalize(File input) {
        try {
            return input.getCanonicalFile();
        } catch (IOException e) {
            String message = "Failed to canonicalize file path " + input;
            logger.error(message);
            throw new RuntimeException(message, e);
        }
    }

    /**
     * Returns the written package, or null if the target is not writable or the logcat entry
     * failed. Failures of other entries are only logged, so a non-null result may lack some
     * entries. A bad custom path can still throw a RuntimeException from canonicalize.
     */
    public static File createResultFile(Context context, BenchmarkRunState runState, File monitoringDataCsvFile,
                                        SystemInfo systemInfo) {
        Setting resultFilePathSetting = runState.getSettingByType(SettingType.WRITE_BENCHMARK_RUN_XML_PATH);
        String resultFilePathString = resultFilePathSetting == null ? null : resultFilePathSetting.getStringValue();

        // Forgets scans from any earlier run, so the listener waits only on scans started from
        // here on.
        synchronized (scanners) {
            scanners.clear();
        }

        File resultFile;

        // A non-empty path setting wins; otherwise a timestamped name in the product's external
        // storage folder is used.
        if (!StringUtils.isEmptyOrNull(resultFilePathString)) {
            resultFile = canonicalize(new File(resultFilePathString));
        } else {
            resultFile = getDefaultAutomationResultFile(runState.getProduct());
        }
        logger.info("storing result to {} with monitoring data from {}", resultFile, monitoringDataCsvFile);
        try {
            if (writeResultFileContents(resultFile, runState, monitoringDataCsvFile, systemInfo, context)) {
                try {
                    SingleMediaScanner scanner = new SingleMediaScanner();
                    // The scanner is added before scan starts, so its completion callback, which
                    // removes it, cannot run before it is in the list.
                    synchronized (scanners) {
                        scanners.add(scanner);
                    }
                    scanner.scan(context, resultFile);
                    logger.info("exposed file " + resultFile.getPath());
                } catch (Exception e) {
                    logger.error("failed to expose resultfile");
                }

                logger.info("stored result to {}, total size {} bytes", resultFile, resultFile.length());
                // Runs even if the media scan failed to start. It places a second, scanned copy in
                // the default folder when the target lies outside it.
                ensureResultFileIsAvailableOnSdcard(context, resultFile, runState.getProduct());
                return resultFile;
            } else {
                return null;
            }
        } catch (IOException e) {
            logger.error("failed to write result file", e);
            return null;
        }
    }

    public static String getInternallySavedResultAbsolutePath(Context context) {
        return getInternallySavedResultFile(context).getAbsolutePath();
    }

    public static File getInternallySavedResultFile(Context context) {
        return getInternallySavedResultFile(context, DateTime.now());
    }

    /**
     * Takes the time as a parameter so callers can fix the name. The file lies directly in the
     * app's private files directory.
     */
    public static File getInternallySavedResultFile(Context context, DateTime dateTime) {
        return new File(context.getFilesDir(), getFatFriendlyTimestamp(dateTime) + RESULT_FILE_SUFFIX);
    }

    /**
     * Builds the directory from the external storage root plus the product name, canonicalized.
     */
    public static File getAutomationResultFileStoreCanonical(Product product) {
        return ensureTrailingSeparator(canonicalize(new File(Environment.getExternalStorageDirectory(), product.getName())));
    }

    public static File getDefaultAutomationResultFile(Product product) {
        return getDefaultAutomationResultFile(product, DateTime.now());
    }

    /**
     * Names the file shortName-result-<stamp>.zip inside the product folder. Two calls within the
     * same millisecond give the same name.
     */
    public static File getDefaultAutomationResultFile(Product product, DateTime dateTime) {
        return new File(getAutomationResultFileStoreCanonical(product), product.getShortName() + "-result-"
                + getFatFriendlyTimestamp(dateTime) + RESULT_FILE_SUFFIX);
    }

    private static String getFatFriendlyTimestamp(DateTime dateTime) {
        return dateTime.toString(ISO_TIMESTAMP_FORMAT_FAT_FRIENDLY);
    }

    /**
     * A plain string prefix test against the canonical store path. createResultFile passes only
     * canonical paths, so symlinked spellings of the same folder still match.
     */
    private static boolean isDefaultAutomationResultFileLocation(File absolutePath, Product product) {

        return absolutePath.toString().startsWith(getAutomationResultFileStoreCanonical(product).toString());
    }

    /**
     * Falls back to an empty stream in each failure case. The Monitoring.csv entry is then still
     * written, with zero bytes.
     */
    private static InputStream getCsvInputStream(File monitoringDataCsvFile) {
        InputStream csvInputStream;
        if (monitoringDataCsvFile == null) {
            logger.warn("unable to add monitoring data to result.zip, null path given as csvPath");
            csvInputStream = new ByteArrayInputStream(new byte[0]);
        } else if (!monitoringDataCsvFile.canRead()) {
            logger.warn("unable to add monitoring data to result.zip, can not read from paths given, csvPath: {}",
                    monitoringDataCsvFile);
            csvInputStream = new ByteArrayInputStream(new byte[0]);
        } else {
            try {
                csvInputStream = new FileInputStream(monitoringDataCsvFile);
            } catch (FileNotFoundException e) {
                logger.warn("unable to add monitoring data to result.zip, can not open from path given, csvPath: {}, {}",
                        monitoringDataCsvFile, e.getMessage());
                csvInputStream = new ByteArrayInputStream(new byte[0]);
            }
        }
        return csvInputStream;
    }

    /**
     * Returns false without touching the file when checkAccess fails. Each entry except logcat is
     * written in its own try block catching Throwable, so a failing entry is logged and the rest
     * are still attempted. A failure partway through an entry can leave that entry incomplete.
     */
    private static boolean writeResultFileContents(File internal, BenchmarkRunState runState, File monitoringDataCsvFile, SystemInfo systemInfo, Context context) throws IOException {

        if (!checkAccess(internal)) {
            return false;
        }

        // Opening the FileOutputStream truncates any existing file at this path.
        OutputStream fout = new FileOutputStream(internal);
        ZipOutputStream zout = new ZipOutputStream(fout);

        try {
            writeEntry(zout, "Arielle.xml", reader.serializeDocument(runState));
        } catch (Throwable t) {
            logger.error("could not write Arielle.xml", t);
        }

        try {
            // Converts the run state to the package model and exports it as a second XML form. It
            // passes a one-element list, with null for the exporter's second argument.
            ResultPackageAsModels resultPackage = new MobileResultPackageAsModels(runState);


            ExportService exporter = new ExportServiceImpl();
            byte[] resultArray = exporter.exportAsXml(ImmutableList.<ResultPackageAsModels> of(resultPackage), null);

            writeEntry(zout, "Result.xml", new ByteArrayInputStream(resultArray));
        } catch (Throwable t) {
            logger.error("could not write Result.xml", t);
        }

        try {
            writeEntry(zout, "Monitoring.csv", getCsvInputStream(monitoringDataCsvFile));
        } catch (Throwable t) {
            logger.error("could not write Monitoring.csv", t);
        }

        try {
            writeEntry(zout, "Systeminfo.json", createSI(systemInfo, context));
        } catch (Throwable t) {
            logger.error("could not write Systeminfo.json", t);
        }

        try {
            writeEntry(zout, "product-info-level.log", InPlaceRollingLogFile.getInPlaceRollingLogFileInputStream());
        } catch (Throwable t) {
            logger.error("could not write product log", t);
        }

        // Logcat is included only when the run carries the SAVE_LOGCAT_LOG_IN_RESULT setting set
        // to true; a missing setting counts as false.
        boolean saveLogcat = false;
        Setting s = runState.getSettingByType(SettingType.SAVE_LOGCAT_LOG_IN_RESULT);
        if (s != null) {
            saveLogcat = s.getBooleanValue();
        }

        // Unlike the entries above, the logcat entry is not guarded. Its IOException deletes the
        // partial file and reaches createResultFile, which then returns null.
        if(saveLogcat) {
            try {
                writeEntry(zout, "logcat.log", DebugUtil.getLogcatInputStream());
            } catch (IOException e) {
                zout.close();
                internal.delete();
                throw e;
            }
        }

        // finish writes the zip central directory, without which ZipFile cannot open the package.
        // Closing zout also closes fout.
        zout.finish();
        zout.flush();
        fout.flush();
        zout.close();
        fout.close();

        return true;
    }

    /**
     * Keeps the model of the last CPU in the list. Returns an empty string when no system info or
     * no CPU list is given.
     */
    private static String getCpuModel(SystemInfo systemInfo) {
        String model = "";

        if (systemInfo != null && systemInfo.getCpus() != null) {
            for (CpuData data : systemInfo.getCpus()) {
                model = data.getModel();
            }
        }

        return model;
    }

    /**
     * Divides the last CPU's maximum clock in Hz by 1000, so 1,800,000,000 Hz gives 1,800,000.
     * Returns 0 when no CPU data is present.
     */
    private static int getCpuFrequency(SystemInfo systemInfo) {
        int freq = 0;

        if (systemInfo != null && systemInfo.getCpus() != null) {
            for (CpuData data : systemInfo.getCpus()) {
                freq = Math.round(data.getMaxClockFrequencyHz() / 1000);
            }
        }

        return freq;
    }

    private static InputStream getResultInputStream(Document resultDocument) {

        return null;
    }

    /**
     * Combines android.os.Build fields with the CPU values derived above into a MobileSystemInfo
     * and serializes it to JSON. If serialization fails, the empty JSON object is used, so the
     * entry is still written.
     */
    private static InputStream createSI(SystemInfo systemInfo, Context context) {
        InputStream stream;
        DeviceClassifier deviceClassifier = new DeviceClassifier(Build.BRAND, Build.MODEL, Build.DEVICE, Build.MANUFACTURER,
                getCpuModel(systemInfo), getCpuFrequency(systemInfo));
        DeviceIdentifier deviceIdentifier = new DeviceIdentifier(Build.BOARD, Build.HARDWARE, Build.FINGERPRINT);
        DeviceOs deviceOs = new DeviceOs(DeviceOsType.ANDROID, Build.VERSION.RELEASE);

        MobileSystemInfo sys = new MobileSystemInfoImpl(deviceClassifier, deviceIdentifier, deviceOs, systemInfo);
        try {
            stream = new ByteArrayInputStream(systemInfoSerializer.serialize(sys).getBytes());
        } catch (Exception e) {
            logger.error("creating empty systeminfo", e);
            stream = StreamUtil.stringToInputStream("{}");
        }
        return stream;
    }

    /**
     * For a new file, creates missing parent directories and then requires the parent to be
     * writable. For an existing file, requires the file itself to be writable.
     */
    private static boolean checkAccess(File internal) {
        if (!internal.exists()) {
            File parent = internal.getParentFile();
            if (!parent.exists()) {
                if (!parent.mkdirs()) {
                    logger.warn("unable to create result.zip, could not create parent path: {}", parent.getAbsolutePath());
                    return false;
                }
            }
            if (!parent.canWrite()) {
                logger.warn("unable to create result.zip, can not write to given path (parent directory write access denied): {}",
                        internal.getAbsolutePath());
                return false;
            }
        } else {
            if (!internal.canWrite()) {
                logger.warn("unable to create result.zip, can not write to given path: {}", internal.getAbsolutePath());
                return false;
            }
        }
        return true;
    }

    /**
     * Copies the whole stream into a new entry and then closes the source stream, so callers hand
     * over ownership of it.
     */
    private static void writeEntry(ZipOutputStream zout, String fileName, InputStream is) throws IOException {
        zout.putNextEntry(new ZipEntry(fileName));
        ByteStreams.copy(is, zout);
        zout.flush();
        zout.closeEntry();
        is.close();
    }

    /**
     * Serializes the DOM document to bytes in memory, then writes them as one entry.
     */
    private static void writeEntry(ZipOutputStream zout, String fileName, Document doc) throws IOException {
        zout.putNextEntry(new ZipEntry(fileName));
        zout.write(XmlUtil.documentToByteArray(doc));
        zout.flush();
        zout.closeEntry();
    }

    private static File ensureTrailingSeparator(File input) {
        String st = input.toString();
        if (st.charAt(st.length() - 1) != File.separatorChar) {
            st += File.separator;
        }
        return new File(st);
    }

    /**
     * A copy failure is only logged and never changes createResultFile's result. The copy is named
     * from the current time, not from the source file's name.
     */
    private static void ensureResultFileIsAvailableOnSdcard(Context context, File resultFilePath, Product product) {
        if (resultFilePath == null) {
            logger.error("Result file path is null. Unable to copy file to sdcard for offline debugging.");
            return;
        }
        if (isDefaultAutomationResultFileLocation(resultFilePath, product)) {
            logger.info("Result file already in default automation folder. Not copying.");
        } else {
            try {
                File defaultAutomationResultFile = getDefaultAutomationResultFile(product);
                logger.info("Copying result file to standard automation location {}", defaultAutomationResultFile);
                // createParentDirs makes the product folder if needed, and Files.copy overwrites
                // any existing file of that name.
                Files.createParentDirs(defaultAutomationResultFile);
                Files.copy(resultFilePath, defaultAutomationResultFile);
                try {
                    SingleMediaScanner scanner = new SingleMediaScanner();
                    synchronized (scanners) {
                        scanners.add(scanner);
                    }
                    scanner.scan(context, defaultAutomationResultFile);
                    logger.info("exposed file {}", defaultAutomationResultFile.getPath());
                } catch (Exception e) {
                    logger.error("failed to expose resultfile");
                }
            } catch (IOException e) {
                logger.error("Failed to copy file to sdcard", e);
            }
        }
    }

    /**
     * Rebuilds the run-state XML under a new root that first holds device details from the system
     * info entry and then the original root element, and writes it to toFile. Returns false when
     * writing fails.
     */
    public static boolean exportLegacyResultXmlIntoFile(File resultFile, File toFile) {
        String resultXmlString = readBenchmarkRunStateXmlIntoString(resultFile);
        MobileSystemInfo systemInfo = readSystemInfo(resultFile);

        Document doc = XmlUtil.stringToDocument(resultXmlString);
        Node resultNode = doc.getDocumentElement();
        Element root = doc.createElement("AndroidMark");
        Element systemInfoElement = doc.createElement("SystemInfo");
        Element androidBuildElement = doc.createElement("AndroidBuild");

        Element version = doc.createElement("Version");
        Element release = doc.createElement("Release");
        Element brand = doc.createElement("Brand");
        Element fingerprint = doc.createElement("Fingerprint");
        Element device = doc.createElement("Device");
        Element manufacturer = doc.createElement("Manufacturer");
        Element model = doc.createElement("Model");
        Element cpuModel = doc.createElement("CpuModel");
        Element cpuClock = doc.createElement("CpuClock");

        release.setTextContent(systemInfo.getDeviceOs().getOsVersion());
        brand.setTextContent(systemInfo.getDeviceClassifier().getBrand());
        fingerprint.setTextContent(systemInfo.getDeviceIdentifier().getFingerprint());
        device.setTextContent(systemInfo.getDeviceClassifier().getDevice());
        manufacturer.setTextContent(systemInfo.getDeviceClassifier().getManufacturer());
        model.setTextContent(systemInfo.getDeviceClassifier().getModel());
        cpuModel.setTextContent(systemInfo.getDeviceClassifier().getCpuModel());
        // Concatenating with an empty string turns the numeric clock value into text.
        cpuClock.setTextContent(systemInfo.getDeviceClassifier().getCpuClockFrequency() + "");

        version.appendChild(release);
        androidBuildElement.appendChild(version);
        androidBuildElement.appendChild(brand);
        androidBuildElement.appendChild(fingerprint);
        androidBuildElement.appendChild(device);
        androidBuildElement.appendChild(manufacturer);
        androidBuildElement.appendChild(model);
        androidBuildElement.appendChild(cpuModel);
        androidBuildElement.appendChild(cpuClock);

        systemInfoElement.appendChild(androidBuildElement);

        root.appendChild(systemInfoElement);
        // Order matters: the new root must take the old root's place in the document first, and
        // the next line then moves the old root beneath it. If appended first, the old root would
        // no longer be a child of the document, and replaceChild would fail.
        resultNode.getParentNode().replaceChild(root, resultNode);
        root.appendChild(resultNode);

        boolean ok = true;

        try {
            // The inner finally closes the stream even if serialization throws. An IOException
            // from either step turns into a false result.
            FileOutputStream fos = new FileOutputStream(toFile);
            try {
                XmlUtil.documentToStream(doc, fos);
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            logger.error("failed to write xml to file", e);
            ok = false;
        }

        return ok;
    }

    /**
     * Drives one MediaScannerConnection for one file. scan connects, the connected callback
     * requests the scan, and the completion callback disconnects, drops this scanner from scanners
     * and checks whether the listener should fire.
     */
    static class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        private MediaScannerConnection mMs;
        private File mFile;

        public SingleMediaScanner() {
        }

        /**
         * The callbacks read the fields set here, so call this once per instance.
         */
        public void scan(Context context, File f) {
            mFile = f;
            mMs = new MediaScannerConnection(context, this);
            mMs.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            // A null MIME type leaves the media scanner to infer the type from the file extension.
            mMs.scanFile(mFile.getAbsolutePath(), null);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            mMs.disconnect();
            synchronized (scanners) {
                scanners.remove(this);
            }
            checkScannerStatus();
        }
    }
}
