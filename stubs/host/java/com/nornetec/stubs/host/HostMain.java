package com.nornetec.stubs.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start of the host example: runs the app under Robolectric (its host here) with
 * {@link HostSession}, then ends the process, whose Robolectric main thread would keep it alive.
 */
public final class HostMain {

  private HostMain() {
  }

  public static void main(String[] args) {
    Result result = new JUnitCore().run(Request.method(HostSession.class, "run"));
    for (Failure failure : result.getFailures()) {
      System.err.println(failure.getTrace());
    }
    System.exit(result.wasSuccessful() ? 0 : 1);
  }
}
