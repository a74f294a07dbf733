/*
 * Runs the device-list downloader service against a local server that serves a settable number of
 * devices, then checks the files it writes to the app data directory and the Message it sends
 * back. setUp starts the server and points the download URL system property at it before the host
 * starts; tearDown clears the property and stops the server. startAndAwaitReply sends the start
 * command with a reply messenger and pumps the host until the given number of replies has arrived.
 */
package com.nornetec.dmandroid.application.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.nornetec.dmandroid.application.util.DmAndroidConstants;
import com.nornetec.stubs.host.AppHost;
import com.nornetec.stubs.server.DeviceListRole;
import com.nornetec.stubs.server.StandInServer;
import com.google.common.collect.ImmutableList;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The legacy device-list downloader, started with its "start" command as "am startservice" would,
 * against the stand-in device-list server (devicelist.baseUrl).
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceListDownloaderServiceTest {

  /**
   * Serves 12 devices until a test changes the count with setDeviceCount.
   */
  private final DeviceListRole deviceList = new DeviceListRole(12);
  private StandInServer server;
  private AppHost host;
  private File dataDir;

  @Before
  public void setUp() throws IOException {
    server = new StandInServer(0).addRole(DeviceListRole.CONTEXT, deviceList).start();
    // Set before AppHost.start; it is the server URL with the device-list context and a trailing
    // slash.
    System.setProperty(DmAndroidConstants.DEVICE_LIST_UPDATE_URL_PROPERTY, server.getUrl() + DeviceListRole.CONTEXT + "/");
    host = AppHost.start(new PrintStream(OutputStream.nullOutputStream()));
    dataDir = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir);
  }

  @After
  public void tearDown() {
    System.clearProperty(DmAndroidConstants.DEVICE_LIST_UPDATE_URL_PROPERTY);
    server.stop();
  }

  @Test
  public void startDownloadsTheListAndItsImagesAndReplies() throws Exception {
    Message reply = startAndAwaitReply(1);
    // The downloaded list is stored in the data directory as devicelist3.json.
    String list = Files.asCharSource(new File(dataDir, "devicelist3.json"), StandardCharsets.UTF_8).read();
    assertTrue(list, list.contains("\"Device 12\""));
    // The reply's arg1 is -1 after this download.
    assertEquals(-1, reply.arg1);
    // One new image for each of the 12 devices.
    assertEquals(12, reply.getData().getInt("newImages"));
    // The reply's crc32 is the CRC-32 of the stored list file.
    assertEquals(crc32(new File(dataDir, "devicelist3.json")), reply.getData().getLong("crc32"));
    byte[] image = Files.toByteArray(new File(dataDir, "images/device-12.png"));
    // Bytes 1 to 3 of a PNG file are the ASCII letters "PNG" of its signature.
    assertEquals("PNG", new String(image, 1, 3, StandardCharsets.US_ASCII));
  }

  /**
   * A list of fewer than ten devices leaves the stored one in place, and images already stored
   * are not fetched again.
   */
  @Test
  public void shortListKeepsTheStoredOneAndStoredImagesAreNotFetchedAgain() throws Exception {
    long stored = startAndAwaitReply(1).getData().getLong("crc32");
    // Nine devices, below the ten the stored list needs to be replaced.
    deviceList.setDeviceCount(9);
    Message reply = startAndAwaitReply(2);
    assertEquals(stored, reply.getData().getLong("crc32"));
    assertEquals(stored, crc32(new File(dataDir, "devicelist3.json")));
    // All images are already stored by the first run, so none are new.
    assertEquals(0, reply.getData().getInt("newImages"));
  }

  private Message startAndAwaitReply(int replies) throws InterruptedException {
    host.start(host.intentFor("DeviceListDownloaderService", ImmutableList.of("command=start", "MESSENGER=@reply")));
    // Allows 30 seconds; the assertion fails the test once the deadline has passed.
    long deadline = System.currentTimeMillis() + 30000;
    while (host.replies().size() < replies) {
      assertTrue("no reply from the service", System.currentTimeMillis() < deadline);
      // Each pass lets the service and its reply run.
      host.settle();
    }
    // Replies add up across starts, so index replies - 1 is the latest one.
    return host.replies().get(replies - 1);
  }

  /**
   * CRC-32 of the whole file, the same measure the service reports in its reply.
   */
  private static long crc32(File file) throws IOException {
    CRC32 crc = new CRC32();
    crc.update(Files.toByteArray(file));
    return crc.getValue();
  }
}
