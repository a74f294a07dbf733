package com.nornetec.booga.services.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.nornetec.arielle.model.systeminfo.SystemInfo;
import com.nornetec.arielle.util.JsonUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SystemInfoServiceImplTest {

  /**
   * The service as the app builds it reports this machine's processors (through GALRALOR and the
   * CPUID stand-in library) and the battery of the last battery broadcast, as the JSON the
   * pollers send.
   */
  @Test
  public void reportsThisMachineAndTheBroadcastBattery() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
        .putExtra(BatteryManager.EXTRA_PRESENT, true)
        .putExtra(BatteryManager.EXTRA_LEVEL, 57)
        .putExtra(BatteryManager.EXTRA_SCALE, 100)
        .putExtra(BatteryManager.EXTRA_PLUGGED, 0)
        .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
        .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
        .putExtra(BatteryManager.EXTRA_TEMPERATURE, 301);

    SystemInfoServiceImpl service = new SystemInfoServiceImpl(context);
    service.resume();
    context.sendStickyBroadcast(battery);
    ShadowLooper.idleMainLooper();
    SystemInfo info = service.refresh();

    // The processors that sysfs lists, not the JVM's count, which a CPU quota or affinity lowers
    assertEquals(new File("/sys/devices/system/cpu").list((dir, name) -> name.matches("cpu[0-9]")).length,
        info.getPrimaryCpu().getCoreFrequenciesHz().length);
    assertEquals(57, info.getBattery().getLevel());
    assertEquals("Discharging", info.getBattery().getStatus());
    assertTrue(info.getOs().getKernelVersion().startsWith(System.getProperty("os.version")));
    String json = JsonUtil.getCommonMapper().writeValueAsString(info);
    assertTrue(json, json.contains("\"level\":57"));
  }
}
