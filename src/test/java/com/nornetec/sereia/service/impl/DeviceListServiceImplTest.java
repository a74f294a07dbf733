/*
 * Tests DeviceListServiceImpl directly, with a DataProvider that hands out JSON held in memory.
 * Lists are either the shipped asset file or built by the list and device helpers, which write
 * relaxed JSON (unquoted names, single quotes) that the service still reads. Each test calls
 * refreshDeviceList before querying the device, filtering or looking devices up by id. The tests
 * cover finding the own device, ranking by score with delisted and capped devices placed apart,
 * and whether a refresh replaces the held list.
 */
package com.nornetec.sereia.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.arielle.util.JsonUtil;
import com.nornetec.sereia.model.Dimension;
import com.nornetec.sereia.model.MyDeviceInfo;
import com.nornetec.sereia.service.DataProvider;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class DeviceListServiceImplTest {

  private static final TestAndPresetType ES_31 = TestAndPresetType.get(BenchmarkTestFamily.SLING_SHOT, Preset.ES_31);
  /**
   * A single empty OS entry; in scoreOrderDelistedAndCapped it excludes no device.
   */
  private static final String[] ANY_OS = {""};

  /** Hands out the given bytes; the image path is the app's bundled asset folder. */
  private static final class Provider implements DataProvider {
    /**
     * Not final: olderListIsDropped swaps the JSON between refreshes.
     */
    String json;

    Provider(String json) {
      this.json = json;
    }

    @Override
    public byte[] getData() {
      // Encoded on each call, so the next refresh sees a changed json.
      return json.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public String getImagePath() {
      // Image URLs are built on this prefix, e.g. plus images/kestrel_k5.png for the own device.
      return "file:///android_asset/devicedata/";
    }
  }

  private static DeviceListServiceImpl service(Provider provider, String brand, String model, String device,
      String manufacturer, String cpu) {
    // Screen size and OS version are the same for every service built here.
    return new DeviceListServiceImpl(Product.DM_ANDROID_SLING_SHOT,
        new MyDeviceInfo(brand, model, device, manufacturer, cpu, new Dimension(1080, 1920), "6.0"), provider);
  }

  private static JsonNode read(String json) throws Exception {
    return JsonUtil.getCommonMapper().readTree(json);
  }

  private static List<String> names(String listJson) throws Exception {
    List<String> names = new ArrayList<>();
    for (JsonNode device : read(listJson).get("devices")) {
      names.add(device.get("name").asText());
    }
    return names;
  }

  /**
   * The shipped list: this device is found by its build fields, and the ranking sorts by a test's
   * score, filters by OS and text, and keeps the own device.
   */
  @Test
  public void shippedListIdentifiesDeviceAndFilters() throws Exception {
    String asset = new String(Files.readAllBytes(Paths.get("src/main/assets/devicedata/devicelist.json")),
        StandardCharsets.UTF_8);
    DeviceListServiceImpl service = service(new Provider(asset), "Kestrel", "K5", "k5", "Kestrel Mobile",
        "Octa-core 2.1 GHz");
    // The refresh reports 5 for the shipped list.
    assertEquals(5, service.refreshDeviceList());

    JsonNode mine = read(service.getMyDevice());
    assertEquals("Kestrel K5", mine.get("name").asText());
    assertTrue(mine.get("mydevice").asBoolean());
    assertEquals("KS", mine.get("chipsetManufacturer").asText());
    assertEquals("file:///android_asset/devicedata/images/kestrel_k5.png", mine.get("imageUrl").asText());
    // The recommended test for this device is ES 3.0, not the ES 3.1 test used for the ranking.
    assertEquals(TestAndPresetType.get(BenchmarkTestFamily.SLING_SHOT, Preset.ES_30),
        service.getRecommendedTestForMyDevice());

    // With true the order runs from the highest score down; the Android filter leaves four
    // devices, the own device first.
    String android = service.filterDeviceList(ES_31, 10, "", "SLING_SHOT_ES_31", true, new String[] {"OS_ANDROID"});
    assertEquals(List.of("Kestrel K5", "Northwind Phone A1", "Northwind Tab 10", "Kestrel Mini"), names(android));
    assertEquals(4, read(android).get("deviceListMetadata").get("resultCount").asInt());

    // The text filter keeps the own device although its name does not contain "northwind".
    String text = service.filterDeviceList(ES_31, 10, "northwind", "SLING_SHOT_ES_31", true,
        "OS_ANDROID,OS_IOS".split(","));
    assertEquals(List.of("Kestrel K5", "Northwind Phone A1", "Northwind Tab 10"), names(text));
  }

  private static String list(String timestamp, String devices) {
    // The timestamp is written as given, so tests can supply minute or second precision.
    return "{deviceListMetadata:{timestamp:'" + timestamp + "'},devices:[" + devices + "]}";
  }

  /**
   * One SLING_SHOT_ES_31 result with the given score and capped flag, and a delisting entry for
   * the 'dmass' product.
   */
  private static String device(int id, String name, int score, boolean capped, boolean delisted) {
    return "{id:" + id + ",name:'" + name + "',imageUrl:'i.png',results:[{testAndPresetType:'SLING_SHOT_ES_31',"
        + "overallScore:" + score + ",capped:" + capped + "}],productDatas:[{product:'dmass',testDelistings:"
        + "[{testAndPresetType:'SLING_SHOT_ES_31',delisted:" + delisted + "}]}]}";
  }

  /**
   * Score order puts delisted devices first and capped devices last (reversed for the ranking),
   * and a device without a score for the test is left out.
   */
  @Test
  public void scoreOrderDelistedAndCapped() throws Exception {
    // Unscored has a score of 0 and is the device expected to be left out.
    String devices = device(1, "Low", 100, false, false) + "," + device(2, "Capped", 900, true, false) + ","
        + device(3, "Delisted", 5000, false, true) + "," + device(4, "High", 300, false, false) + ","
        + device(5, "Unscored", 0, false, false);
    DeviceListServiceImpl service = service(new Provider(list("2016-03-01T12:00", devices)), "x", "y", "z", "w", "");
    service.refreshDeviceList();

    // With false: delisted first, then the rest by ascending score, and capped last.
    assertEquals(List.of("Delisted", "Low", "High", "Capped"),
        names(service.filterDeviceList(ES_31, 10, "", "SLING_SHOT_ES_31", false, ANY_OS)));
    // With true the false order is reversed exactly.
    assertEquals(List.of("Capped", "High", "Low", "Delisted"),
        names(service.filterDeviceList(ES_31, 10, "", "SLING_SHOT_ES_31", true, ANY_OS)));
  }

  /**
   * A refresh with an older list keeps the held one; a list of the same minute replaces it.
   */
  @Test
  public void olderListIsDropped() throws Exception {
    Provider provider = new Provider(list("2016-03-01T12:00", device(1, "Current", 10, false, false)));
    DeviceListServiceImpl service = service(provider, "x", "y", "z", "w", "");
    service.refreshDeviceList();

    // This timestamp is older than the held one, so the refresh keeps "Current".
    provider.json = list("2016-02-28T23:59", device(1, "Older", 10, false, false));
    service.refreshDeviceList();
    assertEquals("Current", read(service.getDeviceById(1)).get("name").asText());

    // 12:00:45 is not older than the held 12:00, so this list replaces it.
    provider.json = list("2016-03-01T12:00:45", device(1, "Same minute", 10, false, false));
    service.refreshDeviceList();
    assertEquals("Same minute", read(service.getDeviceById(1)).get("name").asText());
  }
}
