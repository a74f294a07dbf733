/*
 * Starts the app through the AppHost harness and drives the main screen, checking which page each
 * tab and overlay loads and what the pages' bridge calls return. startApp gives each test a new
 * host. Bridge replies are JSON strings, parsed with the shared mapper before asserting. Steps
 * that navigate back call settle before reading overlay or pager state. Preference checks read the
 * same preferences file that the bridge setters write to.
 */
package com.nornetec.dmandroid.application.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nornetec.stubs.host.AppHost;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app as it starts on a device, driven by the host example: the main screen, its tabs and
 * overlays, and the bridge calls the pages make.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  /**
   * Prefix of every page URL asserted here: a page's URL is this plus its name and ".html", e.g.
   * RAW + "view_settings" + ".html".
   */
  private static final String RAW = "file:///android_res/raw/";
  private static final ObjectMapper JSON = new ObjectMapper();

  /**
   * Reassigned by firstStartOnAChineseDeviceStoresChinese, so after a restart only the new host
   * reflects the running app.
   */
  private AppHost host;

  @Before
  public void startApp() {
    // Harness output goes to a null stream and is discarded.
    host = AppHost.start(new PrintStream(OutputStream.nullOutputStream()));
  }

  @Test
  public void startShowsFourTabsAndTheMenuOverlays() {
    // Position i of this array must be the page of tab i; the pager indexes checked in
    // deviceRankingFiltersSortsAndNavigates follow the same order.
    String[] pages = {"view_3dmark", "view_benchmarks", "view_mydevice", "view_devicelist"};
    for (int tab = 0; tab < pages.length; tab++) {
      assertEquals(RAW + pages[tab] + ".html", AppHost.pageOf(host.tabWebView(host.main(), tab)));
    }
    assertFalse(host.main().isOverlayVisible());

    host.menu("Settings");
    assertTrue(host.main().isOverlayVisible());
    assertEquals(RAW + "view_settings.html", AppHost.pageOf(host.shownWebView()));
    // Back closes the overlay; settle lets the queued work run so the visibility check sees the
    // closed state.
    host.main().onBackPressed();
    host.settle();
    assertFalse(host.main().isOverlayVisible());

    host.menu("Help");
    assertEquals(RAW + "view_help_slingshot.html", AppHost.pageOf(host.shownWebView()));
  }

  @Test
  public void benchmarksTabListsTestsTheirDataAndTheBattery() throws Exception {
    JsonNode state = JSON.readTree((String) host.call("getProductState"));
    // Only the first benchmarks entry is inspected; it is expected to be the Sling Shot data
    // package.
    JsonNode slingShotData = state.get("benchmarks").get(0);
    assertEquals("slingshot-android-data", slingShotData.get("dlcName").asText());
    List<String> tests = new ArrayList<String>();
    for (JsonNode test : slingShotData.get("tests")) {
      tests.add(test.get("benchmarkTest").asText());
    }
    // Four tests in the package; only the unlimited ES 3.1 one is checked by name.
    assertEquals(4, tests.size());
    assertTrue(tests.contains("SLING_SHOT_ES_31_UNLIMITED"));

    // The second argument switches the state: 0 gives OK, 1 gives ERROR_PLUGGED_IN at the same
    // level of 85.
    host.battery(85, 0);
    JsonNode battery = JSON.readTree((String) host.call("getBatteryInfo"));
    assertEquals("OK", battery.get("batteryState").asText());
    assertEquals(85, battery.get("batteryLevel").asInt());
    host.battery(85, 1);
    assertEquals("ERROR_PLUGGED_IN", JSON.readTree((String) host.call("getBatteryInfo")).get("batteryState").asText());
  }

  /**
   * The probe answered OpenGL ES 3.1 with float colour buffers (the host's GL stand-in), which the
   * main screen keeps: every test is compatible and ES 3.1 is the recommended one.
   */
  @Test
  public void openGlProbeAnswerMakesTestsCompatible() throws Exception {
    JsonNode state = JSON.readTree((String) host.call("getProductState"));
    for (JsonNode test : state.get("benchmarks").get(0).get("tests")) {
      // The test name is the failure message, so a failure names the incompatible test.
      assertTrue(test.get("benchmarkTest").asText(), test.get("compatible").asBoolean());
      // recommended must be true for SLING_SHOT_ES_31 and false for every other test.
      assertEquals(test.get("benchmarkTest").asText().equals("SLING_SHOT_ES_31"), test.get("recommended").asBoolean());
    }
  }

  @Test
  public void deviceRankingFiltersSortsAndNavigates() throws Exception {
    // Every bridge argument is a string; the list is ranked by SLING_SHOT_ES_31 and limited to
    // OS_ANDROID.
    JsonNode list = JSON.readTree((String) host.call("getDeviceList", "SLING_SHOT_ES_31", "10", "", "SLING_SHOT_ES_31", "1", "OS_ANDROID"));
    JsonNode devices = list.get("devices");
    assertEquals("Kestrel K5", devices.get(0).get("name").asText());
    // The first device scores higher on SLING_SHOT_ES_31 than the second, so the ranking runs from
    // high to low.
    assertTrue(score(devices.get(0)) > score(devices.get(1)));
    assertTrue(JSON.readTree((String) host.call("getMyDevice")).has("name"));

    int id = devices.get(0).get("id").asInt();
    // The id goes back as a string, like every bridge argument.
    host.call("gotoDeviceDetails", String.valueOf(id));
    assertEquals(RAW + "view_devicedetails.html", AppHost.pageOf(host.shownWebView()));
    assertEquals(devices.get(0).get("name").asText(), JSON.readTree((String) host.call("getSelectedDevice")).get("name").asText());
    host.main().onBackPressed();
    host.settle();

    // The pager index for each goto call follows the tab order asserted at start: 2, 3 and then 1.
    host.call("gotoMyDevice");
    assertEquals(2, host.main().getViewPager().getCurrentItem());
    host.call("gotoDeviceList");
    assertEquals(3, host.main().getViewPager().getCurrentItem());
    host.call("gotoBenchmarks");
    assertEquals(1, host.main().getViewPager().getCurrentItem());
  }

  @Test
  public void settingsOverlayStoresThePreferences() {
    host.menu("Settings");
    assertEquals("1.4.0", host.call("getUiVersion"));
    host.call("setRunDemo", "false");
    host.call("setSpeedRun", "true");
    host.call("hideWelcomeScreen");
    host.call("setLanguage", "zh-hans");

    SharedPreferences preferences = host.main().getSharedPreferences("USER_PREFERENCES_FILE", Context.MODE_PRIVATE);
    // Each default is the opposite of the expected value, so a key that was never written fails
    // the assertion.
    assertFalse(preferences.getBoolean("benchmark_settings_rundemo", true));
    assertTrue(preferences.getBoolean("benchmark_settings_speed_run", false));
    assertFalse(preferences.getBoolean("benchmark_settings_show_welcome_screen", true));
    assertEquals("zh-hans", preferences.getString("benchmark_settings_language", ""));
  }

  @Test
  public void firstStartOnAChineseDeviceStoresChinese() {
    SharedPreferences preferences = host.main().getSharedPreferences("USER_PREFERENCES_FILE", Context.MODE_PRIVATE);
    // The stored preferences are cleared with a synchronous commit, so the language must be
    // derived again on the next start rather than read back.
    preferences.edit().clear().commit();
    // The qualifiers are set before the restart, so the new host starts under the Chinese locale.
    RuntimeEnvironment.setQualifiers("zh-rCN");
    host = AppHost.start(new PrintStream(OutputStream.nullOutputStream()));

    assertEquals("zh-hans", preferences.getString("benchmark_settings_language", ""));
  }

  /**
   * Returns the device's SLING_SHOT_ES_31 overallScore from its results array, or 0 when no result
   * has that type.
   */
  private static int score(JsonNode device) {
    for (JsonNode result : device.get("results")) {
      if (result.get("testAndPresetType").asText().equals("SLING_SHOT_ES_31")) {
        return result.get("overallScore").asInt();
      }
    }
    return 0;
  }
}
