package GALRALOR;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CPULoadTest {

  /**
   * The usage is the non-idle share of the time between two /proc/stat samples; idle and iowait
   * count as idle, and a sample with no time passed keeps the last usage.
   */
  @Test
  public void usageIsNonIdleShareBetweenSamples() {
    CPULoad load = new CPULoad();
    load.update("cpu  100 0 100 700 100 0 0 0 0 0");
    // 400 more ticks, of which 100 idle and 0 iowait: 75 % busy
    assertEquals(75, load.update("cpu  300 0 200 800 100 0 0 0 0 0"));
    assertEquals(75, load.m_lUsage);
    // 100 more ticks, 50 idle and 50 iowait: 0 % busy
    assertEquals(0, load.update("cpu  300 0 200 850 150 0 0 0 0 0"));
    assertEquals(0, load.update("cpu  300 0 200 850 150 0 0 0 0 0"));
  }
}
