/*
 * Drives the app under Robolectric through AppHost calls against a local HTTP server that serves
 * published test data, and checks the DLC states that the product-state page reports. Class setup
 * writes the files, publishes them with TestDataRole and points the base-URL system property at
 * the server before any test starts the app. Two volatile flags, reset before each test, let a
 * test hold chunk downloads on a latch or make the server refuse every request. Tests poll
 * getProductState through awaitDlc until the expected state shows, with a 30-second limit.
 */
package com.nornetec.booga.application.jsbridge.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.productdb.DlcDefinition;
import com.nornetec.booga.productstate.BenchmarkTestState;
import com.nornetec.booga.productstate.DlcInstallState;
import com.nornetec.booga.productstate.KnownProblem;
import com.nornetec.chops.clientmodel.InstallState;
import com.nornetec.chops.client.SideloadPackage;
import com.nornetec.chops.service.impl.AbstractServiceConfig;
import com.nornetec.chops.util.SignatureUtils;
import com.nornetec.chops.values.ChopsDlcKey;
import com.nornetec.chops.values.ChopsProductManifestKey;
import com.nornetec.dmandroid.application.util.DmAndroidConstants;
import com.nornetec.stubs.host.AppHost;
import com.nornetec.stubs.server.StandInServer;
import com.nornetec.stubs.server.TestDataRole;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.io.Files;
import com.google.common.io.Resources;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Test data from the app's pages: the discovery at start, install, pause, retry and uninstall
 * through the JS bridge, against the stand-in test-data server (chops.baseUrl is set before the
 * app starts).
 */
@RunWith(RobolectricTestRunner.class)
public class TestDataFromAppTest {

  /**
   * The DLC name, also used as the published folder and as the install folder under dlc/.
   */
  private static final String SS = "slingshot-android-data";
  /**
   * One Jackson mapper for reading the page's JSON answers.
   */
  private static final ObjectMapper JSON = new ObjectMapper();

  /**
   * A class rule, so the folder lasts for all tests in the class; the published data lives in it.
   */
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Manifest key for the product at 1.4.0; both publishing and the sideload package use it.
   */
  private static final ChopsProductManifestKey PRODUCT = new ChopsProductManifestKey(Product.DM_ANDROID, new Version("1.4.0"));

  /**
   * Kept so that the sideload test can package the same DLC content that was published.
   */
  private static File data;
  private static StandInServer server;
  /** When set, chunk requests wait for it. */
  private static volatile CountDownLatch gate;
  /** When set, the server answers every request with 403, its "not found". */
  private static volatile boolean empty;

  private AppHost host;

  @BeforeClass
  public static void publish() throws IOException {
    data = tmp.newFolder("data");
    // A fixed seed makes the 300000 bytes the same on every run.
    byte[] big = new byte[300000];
    new Random(1).nextBytes(big);
    write(new File(data, SS + "/a.bin"), big);
    // One device with one result for SLING_SHOT_ES_31; the ranking check looks for this device's
    // name.
    write(new File(data, "dibbs-devicelist/devicelist4.json"), ("{\"devices\":[{\"id\":7,\"name\":\"Stand-in Tablet\","
        + "\"imageUrl\":\"images/tablet.png\",\"data\":{\"os\":\"android\"},\"results\":[{\"testAndPresetType\":"
        + "\"SLING_SHOT_ES_31\",\"overallScore\":999,\"capped\":false,\"subScores\":[]}]}]}").getBytes(StandardCharsets.UTF_8));
    // The image is placed at the path the device list's imageUrl names, under the device-images
    // folder.
    write(new File(data, "dibbs-deviceimages/images/tablet.png"), new byte[] {1, 2, 3});
    final TestDataRole testData = new TestDataRole();
    // The data is published at version 1.0.0, the same version the sideload key uses.
    testData.publish(data, PRODUCT, new Version("1.0.0"));
    // The tests reach the server only through getUrl, so the port given here is not repeated
    // anywhere else.
    server = new StandInServer(0).addRole(TestDataRole.CONTEXT, exchange -> {
      // While empty is set, each request gets 403 with no body (length -1) and is closed before
      // testData sees it.
      if (empty) {
        exchange.sendResponseHeaders(403, -1);
        exchange.close();
        return;
      }
      // The volatile field is read once into a local, so a test clearing it between the check and
      // the await cannot lead to a null await.
      CountDownLatch g = gate;
      // Only chunk paths wait, so other requests still pass while an install is held.
      if (g != null && exchange.getRequestURI().getPath().contains("/chunks/")) {
        try {
          g.await();
        } catch (InterruptedException e) {
          // The interrupt flag is restored, and the request is still handed to testData after the
          // wait ends early.
          Thread.currentThread().interrupt();
        }
      }
      testData.handle(exchange);
    }).start();
    // The property is set after start, so the URL carries the server's real address, and before
    // any test starts the app.
    System.setProperty(AbstractServiceConfig.BASE_URL_PROPERTY, server.getUrl() + TestDataRole.CONTEXT);
  }

  @AfterClass
  public static void stop() {
    // Clearing the property keeps it from reaching later test classes in the same JVM.
    System.clearProperty(AbstractServiceConfig.BASE_URL_PROPERTY);
    server.stop();
  }

  @Before
  public void reset() {
    // Each test begins with downloads not gated and the server serving, whatever an earlier test
    // left behind.
    gate = null;
    empty = false;
  }

  /**
   * A known problem recorded on a DLC's state stays with it through the state's later transitions.
   */
  @Test
  public void knownProblemStaysThroughTransitions() {
    DlcInstallState state = new DlcInstallState(new DlcDefinition(SS), ImmutableList.<BenchmarkTestState>of());
    state.addKnownProblem(KnownProblem.VIDEO_ENCODER_MISSING_H264);

    // The known problem is read from the state that applyInstallStateTransition returns, not from
    // the original.
    assertEquals(ImmutableSet.of(KnownProblem.VIDEO_ENCODER_MISSING_H264),
        state.applyInstallStateTransition(InstallState.INSTALLED).getKnownProblems());
  }

  private void startApp() {
    // The app's printed output goes to a stream that discards it.
    host = AppHost.start(new PrintStream(OutputStream.nullOutputStream()));
  }

  /**
   * The discovery at start offers the Sling Shot data and installs the device list, from which
   * the ranking is refreshed; the page installs (with progress) and uninstalls the data.
   */
  @Test
  public void pagesDiscoverInstallAndUninstallTestData() throws Exception {
    startApp();
    awaitDlc(SS, "INSTALL_AVAILABLE");
    // The answer of getDeviceList is turned into text and searched for the device name from the
    // published list.
    awaitTrue("ranking from the device-list data", () -> String.valueOf(
        host.call("getDeviceList", "SLING_SHOT_ES_31", "10", "", "SLING_SHOT_ES_31", "1", "OS_ANDROID")).contains("Stand-in Tablet"));

    // The gate is set before install, so chunk requests block and hold the DLC in INSTALLING long
    // enough to read its progress.
    gate = new CountDownLatch(1);
    host.call("install", SS);
    JsonNode installing = awaitDlc(SS, "INSTALLING");
    assertTrue(installing.toString(), installing.has("progress") && installing.has("estimate"));
    // Releasing the latch lets the held chunk requests finish.
    gate.countDown();
    awaitDlc(SS, "INSTALLED");
    // The file lands under the app's external files dir in dlc/ followed by the DLC name,
    // mirroring the published layout.
    File installed = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "dlc/" + SS + "/a.bin");
    assertTrue(installed.isFile());

    host.call("uninstall", SS);
    awaitDlc(SS, "INSTALL_AVAILABLE");
    // Uninstall removes the file as well as returning the state.
    assertFalse(installed.exists());
  }

  /**
   * Pause stops an install, and retry repeats the command that was stopped.
   */
  @Test
  public void pauseStopsInstallAndRetryRepeatsIt() throws Exception {
    startApp();
    awaitDlc(SS, "INSTALL_AVAILABLE");
    // Gated again, so the install is still running when pause arrives.
    gate = new CountDownLatch(1);
    host.call("install", SS);
    awaitDlc(SS, "INSTALLING");
    host.call("pause", SS);
    // The pause is observed through all thread stacks: some thread that is interrupted must have
    // ChunkFetcher in its stack.
    awaitTrue("chunk fetch interrupted", () -> Thread.getAllStackTraces().entrySet().stream().anyMatch(
        e -> e.getKey().isInterrupted() && Arrays.toString(e.getValue()).contains("ChunkFetcher")));
    // Opening the gate lets the held request complete, after which the stopped install settles in
    // UPDATE_REQUIRED.
    gate.countDown();
    awaitDlc(SS, "UPDATE_REQUIRED");

    // retry repeats the install with no gate set, so this time it completes.
    host.call("retry", SS);
    awaitDlc(SS, "INSTALLED");
  }

  /**
   * A signed package in the sideload folder is offered and installed while the server offers
   * nothing, and is removed once installed.
   */
  @Test
  public void signedPackageInTheSideloadFolderInstalls() throws Exception {
    // mkdirs creates the sideload folder if needed and does nothing when it already exists.
    DmAndroidConstants.DIR_SIDELOAD.mkdirs();
    // The package is built from the published DLC folder, keyed with the same name, version and
    // manifest key, and signed with the key read from the sideload-sign.pk8 test resource.
    File pkg = SideloadPackage.write(new File(data, SS), new ChopsDlcKey(SS, new Version("1.0.0")), PRODUCT,
        DmAndroidConstants.DIR_SIDELOAD, SignatureUtils.getPrivateKey(Resources.asByteSource(Resources.getResource("sideload-sign.pk8"))));
    // empty is set before the app starts, so the server offers nothing and only the sideload
    // package can make the DLC available.
    empty = true;
    startApp();
    awaitDlc(SS, "INSTALL_AVAILABLE");
    host.call("install", SS);
    awaitDlc(SS, "INSTALLED");
    assertTrue(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "dlc/" + SS + "/a.bin").isFile());
    assertFalse(pkg.exists());
  }

  /**
   * Polls the page's product state until the DLC is in the state; returns the DLC's entry.
   */
  private JsonNode awaitDlc(String dlcName, String state) throws Exception {
    // A one-element array carries the match out of the lambda, which cannot assign to a local
    // variable.
    JsonNode[] found = new JsonNode[1];
    awaitTrue(dlcName + " " + state, () -> {
      // Each poll calls getProductState again and scans its benchmarks array for a matching
      // dlcName and dlcState.
      for (JsonNode dlc : readTree((String) host.call("getProductState")).get("benchmarks")) {
        if (dlc.get("dlcName").asText().equals(dlcName) && dlc.get("dlcState").asText().equals(state)) {
          found[0] = dlc;
          return true;
        }
      }
      return false;
    });
    // Not null here, because awaitTrue returns only after the condition has set it.
    return found[0];
  }

  private static JsonNode readTree(String json) {
    try {
      return JSON.readTree(json);
    } catch (IOException e) {
      // The checked IOException is wrapped, so readTree can be called inside the BooleanSupplier
      // lambda.
      throw new IllegalStateException(e);
    }
  }

  private static void awaitTrue(String what, java.util.function.BooleanSupplier condition) throws InterruptedException {
    // The deadline is checked only after the condition answers false, so a condition that is
    // already true returns at once.
    long deadline = System.currentTimeMillis() + 30000;
    while (!condition.getAsBoolean()) {
      assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
      // Polls every 20 ms until the condition holds or the deadline passes.
      Thread.sleep(20);
    }
  }

  private static void write(File file, byte[] bytes) throws IOException {
    // Parent folders are created first, since the paths include subfolders such as
    // dibbs-devicelist.
    Files.createParentDirs(file);
    Files.write(bytes, file);
  }
}
