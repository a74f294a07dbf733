/*
 * Static helpers that move a benchmark run state between XML strings, intent extras,
 * saved-instance bundles and files, and that build or fill in run states for the Android app. A
 * run state travels as XML: a plain string in intents, packed bytes in bundles, and a UTF-8 file
 * on disk. Workloads get their settings XML through storeWorkloadToIntent and send back packed
 * result XML, which getWorkloadResult unpacks and parses. Each failure on that return path is
 * turned into an error result rather than a null. The read helpers take test family, preset and
 * version from intent extras and fall back to caller-supplied defaults.
 */
package com.nornetec.booga.workload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.nornetec.arielle.model.ApplicationInfo;
import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.BenchmarkTestInfoItem;
import com.nornetec.arielle.model.BenchmarkTestVersion;
import com.nornetec.arielle.model.BmRunExecutionState;
import com.nornetec.arielle.model.Status;
import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.model.Workload;
import com.nornetec.arielle.model.WorkloadResult;
import com.nornetec.arielle.model.impl.InfoItemImpl;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.InfoItemType;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.arielle.model.types.TestRunType;
import com.nornetec.arielle.productdb.BenchmarkTestDefRepository;
import com.nornetec.arielle.productdb.ClasspathBenchmarkTestDefRepository;
import com.nornetec.arielle.util.BenchmarkRunStateBuilder;
import com.nornetec.arielle.util.BenchmarkRunUtil;
import com.nornetec.arielle.util.ValidationError;
import com.nornetec.arielle.util.XmlUtil;
import com.nornetec.booga.application.Booga;
import com.nornetec.booga.util.SystemInfoUtil;
import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BenchmarkUtil {

  private static final Logger logger = LoggerFactory.getLogger(BenchmarkUtil.class);

  /**
   * The same key is used by saveBenchmarkRunStateIntoBundle to write the packed XML and by
   * extractSavedBenchmarkRunContextFromBundle to read it back, so the two must stay in step.
   */
  public static final String SAVED_BMRUN_CONTEXT_KEY = "BENCHMARK_RUN_CONTEXT";

  /**
   * Reads the whole file at the given absolute path as UTF-8 and deserializes it through the
   * SERIALIZER's deserializeDocumentInvalid path; read or parse exceptions propagate to the
   * caller.
   */
  public static BenchmarkRunState extractBenchmarkRunContextFromFile(String benchmarkXmlFile) {
    String bmRunXml = Booga.files.absolute(benchmarkXmlFile).readString("UTF-8");
    logger.info("extractSavedBenchmarkRunContextFromFile got xml string of length:{}",
            bmRunXml.length());
    return BenchmarkRunUtil.SERIALIZER
            .deserializeDocumentInvalid(XmlUtil.stringToDocument(bmRunXml));
  }

  /**
   * Convenience overload: merges family and preset into one TestAndPresetType and delegates to the
   * overload below.
   */
  public static BenchmarkRunState getDefaultSingleTestRunState(Product product,
                                                               BenchmarkTestFamily testType, Preset preset, Version testVersion,
                                                               String workloadDataDirectory, String externalDirectory
  ) {
    TestAndPresetType testAndPresetType = TestAndPresetType.get(testType, preset);
    logger.info("getDefaultSingleTestRunState for:" + testAndPresetType);
    return getDefaultSingleTestRunState(product, testAndPresetType, testVersion, workloadDataDirectory, externalDirectory
    );
  }

  /**
   * Creates a run state for one explicitly requested test version, then lets
   * BenchmarkRunStateBuilder fill in the rest from test definitions found on this class's
   * classpath. It passes a thread count of 0, whereas complementBmRunState passes the processor
   * count.
   */
  public static BenchmarkRunState getDefaultSingleTestRunState(Product product,
                                                               TestAndPresetType testAndPresetType, Version testVersion,
                                                               String workloadDataDirectory, String externalDirectory
  ) {
    final BenchmarkTestVersion benchmarkTestVersion = new BenchmarkTestVersion(testAndPresetType, testVersion);

    final BenchmarkTestInfoItem info = new BenchmarkTestInfoItem(
            benchmarkTestVersion, TestRunType.EXPLICIT);
    BenchmarkRunState brs = new BenchmarkRunState(product, info);
    BenchmarkTestDefRepository dlcProvider = new ClasspathBenchmarkTestDefRepository(BenchmarkUtil.class);
    BenchmarkRunStateBuilder.complementBenchmarkRunState(brs, dlcProvider, false, 0, workloadDataDirectory, externalDirectory);
    return brs;
  }

  /**
   * Both a missing and an empty extra throw IllegalArgumentException instead of returning null.
   * The XML is parsed with the not-strict reader, while bundle restore uses the strict
   * getBenchmarkRunContextFromXml.
   */
  public static BenchmarkRunState extractBenchmarkRunStateFromIntent(final Intent intent) {
    String benchmarkRunXml = intent.getStringExtra(BundleKeys.BENCHMARK_RUN_XML);
    if (benchmarkRunXml != null && benchmarkRunXml.length() != 0) {
      return BenchmarkRunUtil.getBenchmarkRunContextFromXmlNotStrict(benchmarkRunXml);
    }
    throw new IllegalArgumentException("Bundle key " + BundleKeys.BENCHMARK_RUN_XML + " should contain Nornetec benchmark run XML.");
  }

  /**
   * Any exception from serializing or packing is only logged, and nothing is stored in that case,
   * so callers cannot assume the key is present after this call.
   */
  public static void saveBenchmarkRunStateIntoBundle(final Bundle outState,
                                              final BenchmarkRunState bmRunState) {
    try {
      outState.putByteArray(
              SAVED_BMRUN_CONTEXT_KEY,
              XmlUtil.pack(serializeBenchmarkRunStateToXml(bmRunState)));
    } catch (Exception e) {
      logger.warn("failed to create saved state", e);
    }
  }

  /**
   * Expects the bundle to hold bytes written by saveBenchmarkRunStateIntoBundle. The logged length
   * is that of the packed bytes, which XmlUtil.unpack expands before strict parsing.
   */
  public static BenchmarkRunState extractSavedBenchmarkRunContextFromBundle(
          final Bundle savedInstanceState) {
    byte[] bmRunXml = savedInstanceState.getByteArray(SAVED_BMRUN_CONTEXT_KEY);
    logger.info("extractSavedBenchmarkRunContextFromBundle got xml string of length:{}",
            bmRunXml.length);
    return BenchmarkRunUtil.getBenchmarkRunContextFromXml(XmlUtil.unpack(bmRunXml));
  }

  /**
   * Test definitions are merged in only for the DM_ANDROID, PCM_ANDROID and TEST products. The
   * application version is set for any product once a version string is available.
   */
  public static void complementBmRunState(
          BenchmarkRunState bmRunState,
          Context context,
          final String workloadDataDirectory,
          final String externalDir
  ) {
    List<ValidationError> validationErrors = ImmutableList.of();
    Set<Product> complementableProducts = ImmutableSet.of(
            Product.DM_ANDROID,
            Product.PCM_ANDROID,
            Product.TEST
    );
    // Passed to the builder as its thread count, so complementing scales with the device's
    // available processors.
    int threadCount = SystemInfoUtil.getAvailableProcessors();
    logger.info("complementables: {}", complementableProducts);
    logger.info("product to complement: {}", bmRunState.getProduct());
    if (complementableProducts.contains(bmRunState.getProduct())) {
      BenchmarkRunStateBuilder.complementBenchmarkRunState(
              bmRunState,
              new ClasspathBenchmarkTestDefRepository(BenchmarkUtil.class),
              false,
              threadCount,
              workloadDataDirectory,
              externalDir
      );
      logger.info("validation errors in complement: {}", validationErrors);
    }
    // getProductVersion yields "" rather than null when the lookup fails, so the version item is
    // still written. A versionName v with a non-empty flavor f becomes "v f".
    String productVersion = getProductVersion(context);
    if (bmRunState != null && productVersion != null) {
      // Creates the ApplicationInfo lazily so that setInfo below has an object to write into.
      if (bmRunState.getApplicationInfo() == null) {
        bmRunState.setApplicationInfo(new ApplicationInfo());
      }
      if (!Booga.getVersionFlavor().equals("")) {
        productVersion += " " + Booga.getVersionFlavor();
      }
      bmRunState.getApplicationInfo().setInfo(
              new InfoItemImpl(InfoItemType.APPLICATION_VERSION, productVersion));
    }
  }

  /**
   * Reads versionName of this app's own package. Any exception is logged and mapped to "".
   */
  private static String getProductVersion(Context context) {
    String productVersion;
    try {
      productVersion = context.getPackageManager().getPackageInfo(
              context.getPackageName(), 0).versionName;
    } catch (Exception e) {
      logger.error("Getting current application version", e);
      productVersion = "";
    }
    return productVersion;
  }

  /**
   * A missing extra silently keeps the default. A value that parses to UNKNOWN is logged and also
   * keeps the default, which must then be non-null because its short name is logged.
   */
  public static BenchmarkTestFamily readBenchmarkTestFamily(final Intent intent,
                                                            BenchmarkTestFamily deflt) {
    final String typeParam = intent.getStringExtra(BundleKeys.BENCHMARK_TEST_FAMILY);
    if (typeParam != null) {
      BenchmarkTestFamily temp = BenchmarkTestFamily.parseShortName(typeParam);
      if (temp == BenchmarkTestFamily.UNKNOWN) {
        logger.warn("could not parse {} as a benchmark test type, using default {}", typeParam,
                deflt.getShortName());
      } else {
        deflt = temp;
      }
    }
    return deflt;
  }

  /**
   * Same pattern as readBenchmarkTestFamily: a missing extra keeps the default silently, and an
   * UNKNOWN preset is logged and falls back to the default.
   */
  public static Preset readPreset(final Intent intent, Preset deflt) {
    final String presetName = intent.getStringExtra(BundleKeys.BENCHMARK_TEST_PRESET);
    if (presetName != null) {
      Preset temp = Preset.getPresetByShortName(presetName);
      if (temp == Preset.UNKNOWN) {
        logger.warn("could not parse {} as a preset, using default {}", presetName,
                deflt.getShortName());
      } else {
        deflt = temp;
      }
    }
    return deflt;
  }

  public static Version readVersion(final Intent intent, Version deflt) {
    final String version = intent.getStringExtra(BundleKeys.BENCHMARK_TEST_VERSION);
    if (version != null) {
      // The string is checked with Version.isValid first, so an invalid string never reaches the
      // Version constructor.
      if (!Version.isValid(version)) {
        logger.warn("could not parse {} as a benchmark test type, using default {}", version,
                deflt.toString());
      } else {
        deflt = new Version(version);
      }
    }
    return deflt;
  }

  /**
   * Null-tolerant wrapper: null maps to null instead of failing the checkNotNull in
   * serializeBenchmarkRunStateToXml.
   */
  public static String serializeBenchmarkRunStateToXmlOrNull(final BenchmarkRunState runState) {
    return runState == null ? null : serializeBenchmarkRunStateToXml(runState);
  }

  public static String serializeBenchmarkRunStateToXml(final BenchmarkRunState runState) {
    Preconditions.checkNotNull(runState);
    return XmlUtil.documentToString(BenchmarkRunUtil.SERIALIZER.serializeDocument(runState));
  }

  /**
   * Runtime parse failures are logged together with the full XML and returned as null.
   * getWorkloadResult replaces that null with an error result.
   */
  public static WorkloadResult extractResultFromWorkloadReturnXml(final String resultXml) {
    WorkloadResult result = null;
    try {
      result = BenchmarkRunUtil.SERIALIZER.deserializeWorkloadResult(resultXml);
    } catch (RuntimeException e) {
      logger.error("Failed to parse xml returned from workload: " + resultXml, e);
    }
    return result;
  }

  /**
   * Only the workload's settings are serialized, and they are sent as a plain string, unlike the
   * packed byte array that comes back under WORKLOAD_RESULT_XML_KEY.
   */
  public static void storeWorkloadToIntent(Workload workload, Intent i) {
    String xml = BenchmarkRunUtil.SERIALIZER.serializeSettings(workload.getSettings());
    logger.info("serialized workload size {}", xml.length());
    logger.trace("SETTINGS FOR WORKLOAD {} \n {}", workload.getType(), xml);
    i.putExtra(BundleKeys.SETTINGS_XML_KEY, xml);
  }

  /**
   * Checks each step in order: returned intent, byte extra, unpacking, parsing, then result code.
   * The first step that fails yields an ERROR_WORKLOAD_RETURN_DATA result carrying a message, so
   * every path returns a non-null result.
   */
  public static WorkloadResult getWorkloadResult(BmRunExecutionState executionState, int resultCode,
                                                 Intent data) {

    WorkloadResult result = null;
    if (data == null) {
      String msg = "No result from workload: Returned intent is null.";
      result = reportErrorInWorkloadReturnedData(executionState, msg);
    } else {
      byte[] compressedBytes = data.getByteArrayExtra(BundleKeys.WORKLOAD_RESULT_XML_KEY);
      if (compressedBytes == null) {
        String msg = "No result from workload: Null value for bundle key.";
        result = reportErrorInWorkloadReturnedData(executionState, msg);
      } else {
        String resultXml = unpackResult(compressedBytes);
        if (resultXml == null) {
          String msg = "No result from workload: Failed to uncompress data from bundle key."
                  + " Compressed data length: " + compressedBytes.length;
          result = reportErrorInWorkloadReturnedData(executionState, msg);
        } else {
          result = extractResultFromWorkloadReturnXml(resultXml);
          if (result == null) {
            logger.error("Problematic XML that was returned from workload: " + resultXml);
            String msg = "No result from workload: No result element in returned XML data."
                    + " Xml string length: " + resultXml.length();
            result = reportErrorInWorkloadReturnedData(executionState, msg);
          } else {
            // Only an OK status paired with a non-OK result code is overridden. A result that
            // already carries its own failure status is kept whatever the code is.
            if (resultCode != Activity.RESULT_OK && result.getStatus() == Status.OK) {
              String msg = "Workload result data seems ok, but resultCode of the returned intent"
                      + " is wrong: " + resultCode;
              result = reportErrorInWorkloadReturnedData(executionState, msg);
            }
          }
        }
      }
    }
    return result;
  }

  /**
   * The error result is indexed by the current looping counter, which ties it to the pass being
   * run.
   */
  private static WorkloadResult reportErrorInWorkloadReturnedData(BmRunExecutionState executionState, String msg) {
    logger.error(msg);
    int runIndex = executionState.getLoopingCounter();
    return new WorkloadResult(runIndex, Status.ERROR_WORKLOAD_RETURN_DATA, msg);
  }

  /**
   * Unpacks and then decodes as UTF-8. Runtime failures are logged and returned as null for
   * getWorkloadResult to report.
   */
  private static String unpackResult(byte[] compressedBytes) {
    String resultXml = null;
    try {
      byte[] resultXmlBytes = XmlUtil.unpack(compressedBytes);
      resultXml = new String(resultXmlBytes, Charsets.UTF_8);
    } catch (RuntimeException e) {
      logger.error("Failed to unpack result", e);
    }
    return resultXml;
  }

}
