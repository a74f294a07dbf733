/*
 * Runs Sling Shot benchmarks through the app started by AppHost, with a local HTTP server whose
 * ResultReceiverRole records uploads. Before each test the server starts, the upload base URL
 * property points at it and the demo run is switched off through the host; after each test the
 * property is cleared and the server stopped. Tests drive the app with host.call on page bridge
 * methods and host.start on intents, then read the shown page, stored results, result zips and
 * uploads. awaitUpload polls the receiver because uploads arrive on their own schedule.
 */
package com.nornetec.dmandroid.application.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.Status;
import com.nornetec.arielle.model.Workload;
import com.nornetec.arielle.model.types.ResultType;
import com.nornetec.arielle.model.types.SettingType;
import com.nornetec.arielle.model.types.WorkloadType;
import com.nornetec.arielle.model.scores.EvaluationMode;
import com.nornetec.arielle.model.scores.ScoreEvaluator;
import com.nornetec.arielle.serialization.xml.impl.JavaxDomResultXmlSerializerImplTest;
import com.nornetec.booga.services.BenchmarkResultStorageUtil;
import com.nornetec.booga.util.PostFileUpload;
import com.nornetec.booga.workload.BaseWorkloadActivity;
import com.nornetec.dmarkan.workload.workload.WorkloadActivity;
import com.nornetec.stubs.host.AppHost;
import com.nornetec.stubs.server.ResultReceiverRole;
import com.nornetec.stubs.server.StandInServer;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Benchmark runs as the app makes them under the host example, with the engine stand-in and the
 * result receiver stand-in: a run from the Benchmarks page, an automation run, a stored result
 * shown again, and the faults a run must survive.
 */
@RunWith(RobolectricTestRunner.class)
public class BenchmarkRunTest {

  /**
   * The page the app shows a result's score details on.
   */
  private static final String SCORE_DETAILS = "file:///android_res/raw/view_scoredetails.html";
  private static final ObjectMapper JSON = new ObjectMapper();

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * A field so the tests can read the uploads it records.
   */
  private final ResultReceiverRole receiver = new ResultReceiverRole();
  private StandInServer server;
  private AppHost host;

  @Before
  public void startAppAndReceiver() throws Exception {
    server = new StandInServer(0).addRole(ResultReceiverRole.CONTEXT, receiver).start();
    System.setProperty(PostFileUpload.BASE_URL_PROPERTY, server.getUrl() + ResultReceiverRole.CONTEXT);
    host = AppHost.start(new PrintStream(OutputStream.nullOutputStream()));
    host.call("setRunDemo", "false");
  }

  @After
  public void stopReceiver() {
    System.clearProperty(PostFileUpload.BASE_URL_PROPERTY);
    server.stop();
  }

  @Test
  public void slingShotRunIsScoredStoredShownAndSubmitted() throws Exception {
    // The assertions right after rely on the run having finished and its score page being shown
    // when this call returns.
    host.call("start", "SLING_SHOT", "J");

    assertEquals(SCORE_DETAILS, AppHost.pageOf(host.shownWebView()));
    JsonNode details = JSON.readTree((String) host.call("getScoreDetails"));
    assertTrue(details.get("result").get("overallScore").asInt() > 0);
    JsonNode stored = JSON.readTree(host.main().getResultServiceJsonProxy().getResults());
    // One run stores exactly one result.
    assertEquals(1, stored.size());

    File zip = new File(details.get("resultFilePath").asText());
    try (ZipFile entries = new ZipFile(zip)) {
      // Each of the four files must be present and non-empty; a missing entry fails with a
      // NullPointerException.
      for (String name : new String[] {"Arielle.xml", "Result.xml", "Monitoring.csv", "Systeminfo.json"}) {
        assertTrue(name, entries.getEntry(name).getSize() > 0);
      }
    }
    // the results screen charts samples of each workload's window
    host.start(new Intent(RuntimeEnvironment.getApplication(), ResultsActivity.class).putExtra("file", "view_scoredetails")
        .putExtra("resultEntry", stored.get(0).toString()));
    JsonNode workloads = JSON.readTree((String) host.call("getResultChartData", "[]")).get("workloads");
    // This run holds three workloads, and each must have CPU, battery and temperature samples.
    assertEquals(3, workloads.size());
    for (JsonNode workload : workloads) {
      JsonNode charts = JSON.readTree((String) host.call("getDetailedResultChartData", workload.asText()));
      for (JsonNode series : new JsonNode[] {charts.get("cpu").get("avg"), charts.get("battery").get("data"), charts.get("temperature").get("data")}) {
        assertTrue(workload + ": " + charts, series.size() > 0);
      }
    }
    // Battery level 90 is read back from the system info stored in the zip.
    assertEquals(90, BenchmarkResultStorageUtil.readSystemInfo(zip).getSystemData().getBattery().getLevel());

    ResultReceiverRole.Upload upload = awaitUpload("/receiver/dma");
    // The zip reaches /receiver/dma byte for byte; a second upload to /dibbs/receiver/dma carries
    // an AndroidMark element.
    assertArrayEquals(Files.readAllBytes(zip.toPath()), upload.content);
    assertTrue(new String(awaitUpload("/dibbs/receiver/dma").content, StandardCharsets.UTF_8).contains("<AndroidMark>"));
  }

  @Test
  public void automationRunWritesTheZipAndSetXmlTheRunNames() throws Exception {
    File zip = new File(folder.getRoot(), "result.zip");
    File setXml = new File(folder.getRoot(), "set.xml");
    // Only run.xml is created here; the zip and set.xml paths go into the settings below and the
    // run writes those files.
    File runXml = folder.newFile("run.xml");
    // Names one test, SlingShotI, plus the two settings that say where the run writes its result
    // zip and its set XML.
    Files.write(runXml.toPath(), ("<benchmark><product>dma</product><test_info><benchmark_tests>"
        + "<benchmark_test name=\"SlingShotI\" test_run_type=\"EXPLICIT\" version=\"1.4\"/></benchmark_tests>"
        + "<workload_sets/></test_info><settings><setting><name>write_benchmark_run_xml_path</name>"
        + "<value>" + zip + "</value></setting><setting><name>write_set_xml_path</name>"
        + "<value>" + setXml + "</value></setting></settings></benchmark>").getBytes(StandardCharsets.UTF_8));

    host.start(new Intent(RuntimeEnvironment.getApplication(), DmAutomationBenchmarkRunActivity.class)
        .putExtra("com.nornetec.android.BenchmarkFilePath", runXml.getPath()));

    // The automation activity ends with MainActivity back on top.
    assertTrue(host.top() instanceof MainActivity);
    BenchmarkRunState run = BenchmarkResultStorageUtil.readBenchmarkRunState(zip);
    assertTrue(run.getResult(ResultType.SLING_SHOT_OVERALL_SCORE_I).getValue() > 0);
    // each workload writes its result there; the physics test runs last
    assertTrue(new String(Files.readAllBytes(setXml.toPath()), StandardCharsets.UTF_8).contains("result_type=\"SlingShotPhysicsI\""));
  }

  @Test
  public void storedResultIsShownAgainAndShared() throws Exception {
    host.call("start", "SLING_SHOT", "L");
    JsonNode details = JSON.readTree((String) host.call("getScoreDetails"));
    // Back closes the score overlay, as checked below, before the stored result is opened again.
    host.main().onBackPressed();
    host.settle();
    assertFalse(host.main().isOverlayVisible());

    // Opens the stored result by the id the first showing gave; its details must equal those.
    host.call("showResultDetailsDialog", details.get("id").asText());

    assertEquals(SCORE_DETAILS, AppHost.pageOf(host.shownWebView()));
    assertEquals(details, JSON.readTree((String) host.call("getScoreDetails")));
    host.call("shareResult", "My Sling Shot score");
    // Sharing goes out as a chooser for a SEND intent, the first external intent recorded.
    assertTrue(host.externalIntents().toString(), host.externalIntents().get(0).startsWith("chooser for android.intent.action.SEND"));
  }

  /**
   * A workload that fails ends the run: the results so far and the error go into the zip, the
   * page shows the error, and the local results keep nothing.
   */
  @Test
  public void workloadErrorOnTheLastWorkloadEndsTheRunWithTheError() throws Exception {
    // The host halts when the physics workload activity is on top, so the test can fail that
    // workload itself.
    host.stopWhen(() -> host.top() instanceof WorkloadActivity && ((WorkloadActivity) host.top())
        .getStringSetting(SettingType.WORKLOAD_NAME).equals(WorkloadType.SLING_SHOT_PHYSICS_ES_31.getName()));
    host.call("start", "SLING_SHOT", "J");
    ((BaseWorkloadActivity) host.top()).workloadFailed("GPU hang");
    // Lets the app handle the failure before the checks.
    host.settle();

    assertTrue(host.top() instanceof MainActivity);
    assertEquals(1, host.pageErrors().size());
    // A failed run stores nothing in the local results.
    assertEquals(0, JSON.readTree(host.main().getResultServiceJsonProxy().getResults()).size());
    // The zip is still sent to /receiver/dma; receivedZip saves that upload to a file for reading.
    File zip = receivedZip();
    BenchmarkRunState run = BenchmarkResultStorageUtil.readBenchmarkRunState(zip);
    assertEquals(Status.ERROR, run.findSingleError().getStatus());
    // Counts workloads with exactly one result whose status is OK; two of them, those run before
    // the physics workload.
    int okResults = 0;
    for (Workload workload : run.getAllWorkloads()) {
      okResults += workload.getResults().size() == 1 && workload.getResults().get(0).getStatus() == Status.OK ? 1 : 0;
    }
    assertEquals(2, okResults);
  }

  /**
   * A score script that cannot be found fails the scoring before any score is written.
   */
  @Test
  public void missingScoreScriptWritesNoScore() {
    // An example run from the XML serializer tests; it holds one result before scoring, and the
    // catch checks that it is still the only one.
    BenchmarkRunState run = JavaxDomResultXmlSerializerImplTest.slingShotRun();
    try {
      new ScoreEvaluator(EvaluationMode.LOOSE).evaluate(run, ScoreEvaluator.class,
          "/productdb/dma/1.4/arkan_performance.fmscore", "/productdb/dma/1.4/arkan_missing_global.fmscore");
      fail("scored without its script");
    } catch (RuntimeException expected) {
      assertTrue(run.getResults().toString(), run.getResults().size() == 1);
    }
  }

  private ResultReceiverRole.Upload awaitUpload(String path) throws InterruptedException {
    // Up to 100 tries 50 ms apart, about five seconds, before failing with the path.
    for (int i = 0; i < 100; i++) {
      for (ResultReceiverRole.Upload upload : receiver.getUploads()) {
        if (upload.path.equals(path)) {
          return upload;
        }
      }
      Thread.sleep(50);
    }
    throw new AssertionError("nothing received at " + path);
  }

  private File receivedZip() throws Exception {
    // newFile fails if received.zip already exists, so this helper can be used once per test.
    File zip = folder.newFile("received.zip");
    Files.write(zip.toPath(), awaitUpload("/receiver/dma").content);
    return zip;
  }
}
