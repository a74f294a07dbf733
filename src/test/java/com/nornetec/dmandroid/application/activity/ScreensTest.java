/*
 * Opens the secondary screens (results, settings, help) with explicit intents through AppHost and
 * checks the pages they load, the bridge calls they answer and the intents they send out. For
 * results, resultZip builds a Sling Shot run state in code, optionally with five monitoring
 * samples written as CSV, and stores it as a result file. openResult then submits that file
 * through ResultServiceImpl and passes the stored entry's JSON to ResultsActivity as an extra. The
 * chart assertions trace the samples back out of getResultChartData and
 * getDetailedResultChartData. Each test starts a new app and host, and steps that navigate back
 * call settle before reading the top activity.
 */
package com.nornetec.dmandroid.application.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nornetec.arielle.csv.CsvWriter;
import com.nornetec.arielle.model.BenchmarkResult;
import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.BenchmarkTestInfoItem;
import com.nornetec.arielle.model.BenchmarkTestVersion;
import com.nornetec.arielle.model.Status;
import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.model.systeminfo.SystemInfo;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.ResultType;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.arielle.model.types.TestRunType;
import com.nornetec.arielle.model.types.WorkloadSetTypeEnum;
import com.nornetec.arielle.model.types.WorkloadType;
import com.nornetec.arielle.monitoring.BenchmarkEventType;
import com.nornetec.arielle.monitoring.DataSourceType;
import com.nornetec.arielle.monitoring.DataVariant;
import com.nornetec.arielle.monitoring.Event;
import com.nornetec.arielle.monitoring.MonitoringData;
import com.nornetec.arielle.monitoring.MonitoringDataManager;
import com.nornetec.arielle.monitoring.SamplingInfo;
import com.nornetec.arielle.monitoring.SamplingInfoTypeEnum;
import com.nornetec.arielle.monitoring.VariableType;
import com.nornetec.arielle.monitoring.keys.BatterySeriesKey;
import com.nornetec.arielle.monitoring.keys.CpuLoadSeriesKey;
import com.nornetec.arielle.monitoring.keys.CpuSeriesKey;
import com.nornetec.arielle.monitoring.keys.GpuSeriesKey;
import com.nornetec.arielle.monitoring.keys.VariantSeriesKey;
import com.nornetec.arielle.productdb.ClasspathBenchmarkTestDefRepository;
import com.nornetec.arielle.util.BenchmarkRunStateBuilder;
import com.nornetec.arielle.util.JsonUtil;
import com.nornetec.booga.application.model.BenchmarkResultDbEntry;
import com.nornetec.booga.application.service.impl.ResultServiceImpl;
import com.nornetec.booga.services.BenchmarkResultStorageUtil;
import com.nornetec.stubs.host.AppHost;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The screens reached by an explicit intent (results details, settings, help) and the device
 * report of the main screen, driven by the host example.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

  private static final String RAW = "file:///android_res/raw/";
  /**
   * Shared mapper, used only to parse bridge replies.
   */
  private static final ObjectMapper JSON = new ObjectMapper();

  private AppHost host;
  private Application app;

  @Before
  public void startApp() {
    // The application is taken before the host starts; it builds the intents, stores result files
    // and reads preferences.
    app = RuntimeEnvironment.getApplication();
    host = AppHost.start(new PrintStream(OutputStream.nullOutputStream()));
  }

  /**
   * A stored Sling Shot result opens on the results screen: the page named by the intent, the
   * entry and devices as given, charts from the zip's run state and monitoring data, and the
   * share, report and link intents.
   */
  @Test
  public void resultsScreenShowsTheResultAndItsCharts() throws Exception {
    // The main screen's own-device JSON is passed in as the extra, so the results screen can be
    // checked to return it unchanged.
    String myDevice = (String) host.call("getMyDevice");
    String entry = openResult(resultZip(Preset.ES_31, "SLING_SHOT_GT1_ES_31", true), myDevice);

    // host.start made the results activity the top one, so the bridge calls below go to its page.
    assertTrue(host.top() instanceof ResultsActivity);
    assertEquals(RAW + "view_scoredetails.html", AppHost.pageOf(host.shownWebView()));
    assertEquals(entry, host.call("getScoreDetails"));
    assertEquals(1234, JSON.readTree(entry).get("result").get("overallScore").asInt());
    assertEquals(myDevice, host.call("getMyDevice"));
    // These two replies equal the selecteddevice and devicelist extras set in openResult; the
    // getDeviceList arguments have no effect on the reply.
    assertEquals("{\"id\":3}", host.call("getSelectedDevice"));
    assertEquals("{\"devices\":[]}", host.call("getDeviceList", "10", "", "", "1", ""));

    JsonNode charts = JSON.readTree((String) host.call("getResultChartData", "[]"));
    // Only the workload framed by the BEGIN and END events in resultZip is listed.
    assertEquals("[\"SLING_SHOT_GT1_ES_31\"]", charts.get("workloads").toString());
    assertEquals("SLING_SHOT_GT1_ES_31", charts.get("markers").get("startEvent").get(0).asText());
    // One battery level of 87 per sample, five samples in all.
    assertEquals("[87.0,87.0,87.0,87.0,87.0]", charts.get("battery").get("data").toString());
    assertEquals(31.5, charts.get("temperature").get("data").get(0).asDouble(), 0);
    // The average series follows the 40 + i values written for samples 0 to 4.
    assertEquals("[40.0,41.0,42.0,43.0,44.0]", charts.get("cpu").get("avg").toString());
    // The stored frequency of 1800 comes back divided by 1000, as 1.8.
    assertEquals(1.8, charts.get("cpuFrequency").get("high").get(0).asDouble(), 1e-9);
    // The fps value of 30.0 written in each sample appears at index 4, the fifth sample.
    assertEquals(30.0, charts.get("fps").get("data").get(4).asDouble(), 0);
    // The zip holds only this workload, so its detailed chart data equals the full chart data.
    assertEquals(charts, JSON.readTree((String) host.call("getDetailedResultChartData", "SLING_SHOT_GT1_ES_31")));

    // Each of these three calls records one outgoing intent, in call order, which the index checks
    // below rely on.
    host.call("shareResult", "Sling Shot 1234");
    host.call("reportDevice", "3");
    host.call("callLink", "https://www.example.com/");
    assertEquals(3, host.externalIntents().size());
    assertTrue(host.externalIntents().get(0), host.externalIntents().get(0).contains("Sling Shot 1234"));
    // The report intent carries the report recipient address.
    assertTrue(host.externalIntents().get(1), host.externalIntents().get(1).contains("device-report@mail.example"));
    // A link is sent as a plain VIEW intent, recorded as the action followed by the URI.
    assertEquals("android.intent.action.VIEW https://www.example.com/", host.externalIntents().get(2));
  }

  /**
   * The charts come from the zip's monitoring data, of the workloads asked for: empty without the
   * data, and no fps chart for an unlimited run.
   */
  @Test
  public void resultsScreenChartRules() throws Exception {
    openResult(resultZip(Preset.ES_31, "SLING_SHOT_GT1_ES_31", true), "{}");
    // A workload that has no monitoring data gets an empty battery series, although the key is
    // still there.
    JsonNode otherWorkload = JSON.readTree((String) host.call("getDetailedResultChartData", "SLING_SHOT_GT2_ES_31"));
    assertEquals(0, otherWorkload.get("battery").get("data").size());
    // Back and settle close this results screen before the next one opens, so host.top refers to
    // the new one.
    host.top().onBackPressed();
    host.settle();

    openResult(resultZip(Preset.ES_31_UNLIMITED, "SLING_SHOT_GT1_ES_31_UNLIMITED", true), "{}");
    JsonNode unlimited = JSON.readTree((String) host.call("getResultChartData", "[]"));
    assertEquals(5, unlimited.get("cpu").get("avg").size());
    // The unlimited run has no fps chart, even though fps samples were written.
    assertFalse(unlimited.toString(), unlimited.has("fps"));
    host.top().onBackPressed();
    host.settle();

    // Without the monitoring CSV the chart keys are present but every series is empty.
    openResult(resultZip(Preset.ES_31, "SLING_SHOT_GT1_ES_31", false), "{}");
    JsonNode empty = JSON.readTree((String) host.call("getResultChartData", "[]"));
    assertEquals(0, empty.get("workloads").size());
    assertEquals(0, empty.get("cpu").get("avg").size());
  }

  /**
   * Starts the results screen on a result stored by the app's result service, as the entry's
   * JSON; returns that JSON.
   */
  private String openResult(File zip, String myDevice) throws Exception {
    // Stores the zip through the app's result service; the returned entry is what the results
    // screen is given.
    BenchmarkResultDbEntry entry = new ResultServiceImpl(app, Product.DM_ANDROID).submitAndStoreResult(zip, false);
    // Serialised with the common mapper; the same string is the intent extra and the return value,
    // so callers can compare it with getScoreDetails.
    String entryJson = JsonUtil.getCommonMapper().writeValueAsString(entry);
    // The file extra names the page without its extension, and view_scoredetails loads
    // view_scoredetails.html.
    host.start(new Intent(app, ResultsActivity.class).putExtra("title", "SCORE DETAILS")
        .putExtra("resultEntry", entryJson).putExtra("mydevice", myDevice).putExtra("selecteddevice", "{\"id\":3}")
        .putExtra("devicelist", "{\"devices\":[]}").putExtra("file", "view_scoredetails"));
    return entryJson;
  }

  /**
   * A Sling Shot run of the preset with an overall score, and optionally monitoring data of its
   * first workload (five samples), stored as the run activity stores a result.
   */
  private File resultZip(Preset preset, String workload, boolean withMonitoring) throws Exception {
    // A Sling Shot test of the given preset at version 1.4, run explicitly.
    BenchmarkRunState run = new BenchmarkRunState(Product.DM_ANDROID, new BenchmarkTestInfoItem(new BenchmarkTestVersion(
        TestAndPresetType.get(BenchmarkTestFamily.SLING_SHOT, preset), new Version("1.4")), TestRunType.EXPLICIT));
    ClasspathBenchmarkTestDefRepository repository = new ClasspathBenchmarkTestDefRepository();
    // Workload sets are added from the classpath repository before the run state is complemented
    // and the score is added.
    BenchmarkRunStateBuilder.addDefaultWorkloadSets(run, repository, false);
    BenchmarkRunStateBuilder.complementBenchmarkRunState(run, repository, false, 4, "file:///dlc", "/scratch");
    // The result type name is built from the preset's short name, so a preset without a matching
    // SLING_SHOT_OVERALL_SCORE_ constant makes valueOf throw IllegalArgumentException.
    run.addResult(new BenchmarkResult(-1, ResultType.valueOf("SLING_SHOT_OVERALL_SCORE_" + preset.getShortName()), 1234, Status.OK));
    if (!withMonitoring) {
      // A null monitoring file stores the result without chart data.
      return BenchmarkResultStorageUtil.createResultFile(app, run, null, new SystemInfo());
    }

    // Every series key uses this 1000 interval.
    SamplingInfo interval = new SamplingInfo(SamplingInfoTypeEnum.INTERVAL, 1000);
    MonitoringDataManager monitoring = new MonitoringDataManager(new MonitoringData(), System.nanoTime());
    // The workload string names both the workload set and the workload, so it must be a constant
    // of both enums.
    Event begin = new Event(BenchmarkEventType.BEGIN_WORKLOAD_WORK, WorkloadSetTypeEnum.valueOf(workload), WorkloadType.valueOf(workload), 0, 0);
    monitoring.addEvent(begin);
    for (int i = 0; i < 5; i++) {
      // Keeps at least 10 ms between samples.
      Thread.sleep(10);
      int sample = monitoring.beginNewSample();
      // CPU load and frequency are written for the high, low and average variants; battery values
      // below are written for average only.
      for (DataVariant variant : new DataVariant[] {DataVariant.HIGH, DataVariant.LOW, DataVariant.AVERAGE}) {
        monitoring.addSample(sample, new VariantSeriesKey(variant,
            new CpuLoadSeriesKey(interval, DataSourceType.CPU_ID, VariableType.CPU_LOAD, 0)), String.valueOf(40 + i));
        monitoring.addSample(sample, new VariantSeriesKey(variant,
            new CpuSeriesKey(interval, DataSourceType.CPU_ID, VariableType.CPU_FREQUENCY)), "1800");
      }
      monitoring.addSample(sample, new VariantSeriesKey(DataVariant.AVERAGE,
          new BatterySeriesKey(interval, DataSourceType.CPU_ID, VariableType.BATTERY_LEVEL)), "87");
      monitoring.addSample(sample, new VariantSeriesKey(DataVariant.AVERAGE,
          new BatterySeriesKey(interval, DataSourceType.CPU_ID, VariableType.BATTERY_TEMPERATURE)), "31.5");
      // The fps series is keyed by its GPU key directly, with no variant.
      monitoring.addSample(sample, new GpuSeriesKey(interval, DataSourceType.BENCHMARK, VariableType.FRAMES_PER_SECOND, "gpu"), "30.0");
    }
    // The END event uses the BEGIN event's set and workload, so the five samples fall inside that
    // workload.
    monitoring.addEvent(new Event(BenchmarkEventType.END_WORKLOAD_WORK, begin.workloadSet, begin.workload, 0, 0));
    File csv = File.createTempFile("Monitoring", ".csv");
    // The writer's stream is closed before the CSV is stored.
    try (OutputStream out = new FileOutputStream(csv)) {
      new CsvWriter(out, monitoring.getMonitoringData()).write();
    }
    return BenchmarkResultStorageUtil.createResultFile(app, run, csv, new SystemInfo());
  }

  /**
   * The settings screen stores what its page sets, as the overlay does, and a language change
   * restarts the main screen on back.
   */
  @Test
  public void settingsScreenStoresSettingsAndRestartsMainAfterLanguageChange() {
    // Settings opened as an activity of its own rather than as the main screen's overlay.
    host.start(new Intent(app, SettingsActivity.class));
    assertEquals(RAW + "view_settings.html", AppHost.pageOf(host.shownWebView()));
    assertEquals("1.4.0", host.call("getUiVersion"));
    host.call("setRunDemo", "false");
    host.call("setSpeedRun", "true");
    host.call("setLanguage", "zh-hans");
    SharedPreferences preferences = app.getSharedPreferences("USER_PREFERENCES_FILE", Context.MODE_PRIVATE);
    assertFalse(preferences.getBoolean("benchmark_settings_rundemo", true));
    assertTrue(preferences.getBoolean("benchmark_settings_speed_run", false));
    assertEquals("zh-hans", preferences.getString("benchmark_settings_language", ""));

    // The current main screen is kept so its replacement can be detected after back.
    MainActivity before = host.main();
    host.top().onBackPressed();
    host.settle();
    assertTrue(host.top() instanceof MainActivity);
    // After the language change, back leads to a different MainActivity instance.
    assertFalse(before == host.top());
  }

  /**
   * The help screen shows its page; up goes back to the main screen.
   */
  @Test
  public void helpScreenOpensLinksAndGoesUp() {
    host.start(new Intent(app, HelpActivity.class));
    assertEquals(RAW + "view_help_slingshot.html", AppHost.pageOf(host.shownWebView()));
    host.call("callLink", "mailto:support@example.com");
    assertEquals("android.intent.action.VIEW mailto:support@example.com", host.externalIntents().get(0));

    MainActivity main = host.main();
    // Unlike back from settings, up returns to the same main screen instance.
    host.up();
    assertTrue(main == host.top());
  }

  @Test
  public void reportDeviceFromDeviceDetailsStartsTheEmail() {
    // Opens device details for id 3 from the main screen, not through an intent.
    host.call("gotoDeviceDetails", "3");
    host.call("reportDevice", "3");
    assertEquals(1, host.externalIntents().size());
    // The report is wrapped in a chooser around a SEND intent.
    assertTrue(host.externalIntents().get(0), host.externalIntents().get(0).startsWith("chooser for android.intent.action.SEND"));
    assertTrue(host.externalIntents().get(0), host.externalIntents().get(0).contains("device-report@vendor.example"));
  }
}
