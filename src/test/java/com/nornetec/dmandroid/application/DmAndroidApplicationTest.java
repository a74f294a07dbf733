/*
 * Checks that app startup reads a licence key from external storage. The test writes key.txt under
 * the product's folder there, clears the captured log, starts the app through AppHost, then looks
 * for the reader's log line and checks the licence manager still holds the empty licence.
 */
package com.nornetec.dmandroid.application;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.nornetec.arielle.license.LicenseManagerFactory;
import com.nornetec.arielle.license.model.LicenseInfoImpl;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.stubs.host.AppHost;
import com.google.common.io.Files;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DmAndroidApplicationTest {

  /**
   * The key in key.txt of the app's folder on external storage is read when the app starts; no
   * key verifies, so the free licence stays in force.
   */
  @Test
  public void keyFileIsReadAtStartAndTheFreeLicenceStays() throws Exception {
    String key = "DMA-PRO1-AC2MN-PQRST-UVWXY-Z3479";
    File keyFile = new File(Environment.getExternalStorageDirectory(), Product.DM_ANDROID.getName() + "/key.txt");
    Files.createParentDirs(keyFile);
    Files.asCharSink(keyFile, StandardCharsets.UTF_8).write(key);
    // Cleared so only log lines from this start are searched.
    ShadowLog.clear();

    AppHost.start(new PrintStream(OutputStream.nullOutputStream()));

    // Only the key's length is logged, so the match uses the length of the string written above.
    assertTrue(ShadowLog.getLogsForTag("licensekeyreader").stream()
        .anyMatch(log -> log.msg.equals("License key read, length: " + key.length())));
    // assertSame: the licence info must be the shared empty instance itself, not an equal copy.
    assertSame(LicenseInfoImpl.EMPTY_LICENSE_INFO, LicenseManagerFactory.getLicenseManager().getLicenseInfo());
    assertFalse(LicenseManagerFactory.getLicenseManager().getLicenseInfo().isCustomRunAllowed());
  }
}
