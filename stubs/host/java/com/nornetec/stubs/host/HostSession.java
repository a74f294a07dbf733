package com.nornetec.stubs.host;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * One session of the host example, run by {@link HostMain} inside Robolectric's sandbox: starts
 * the app and reads the user's commands from standard input.
 */
@RunWith(RobolectricTestRunner.class)
public class HostSession {

  @Test
  public void run() throws Exception {
    AppHost host = AppHost.start(System.out);
    host.repl(new BufferedReader(new InputStreamReader(System.in)));
  }
}
