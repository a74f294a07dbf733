/*
 * Turns a benchmark run error into a title and message pair of fixed key strings, chosen by the
 * error's status and returned as a small serializable value object.
 */
package com.nornetec.arielle.util;

import com.nornetec.arielle.model.BenchmarkRunError;
import com.nornetec.arielle.model.Status;

import java.io.Serializable;

public class ErrorUtil {

  public static ErrorMessage getErrorMessage(BenchmarkRunError error) {
    String title;
    String message;
    // Four statuses get their own keys; any other status, including null, falls through to the
    // GENERIC_ERROR pair.
    if (error.getStatus() == Status.CANCEL) {
      title = "USER_INTERFERENCE";
      message = "USER_INTERFERENCE_DESC";
    } else if (error.getStatus() == Status.ERROR_POWER_SOURCE_CHANGED) {
      title = "POWER_SOURCE_CHANGED";
      message = "POWER_SOURCE_CHANGED_DESC";
    } else if (error.getStatus() == Status.ERROR) {
      title = "ERROR";
      message = "ERROR_DESC";
    } else if (error.getStatus() == Status.ERROR_BATTERY_CHARGING) {
      title = "BATTERY_CHARGING";
      message = "BATTERY_CHARGING_DESC";
    } else {
      title = "GENERIC_ERROR";
      message = "GENERIC_ERROR_DESC";
    }

    return new ErrorMessage(title,
                            message);
  }

  /**
   * There are no setters, so outside deserialization the two-argument constructor is the only way
   * to fill the fields.
   */
  public static class ErrorMessage implements Serializable {

    private String message;

    private String title;

    /**
     * Leaves both title and message null.
     */
    @SuppressWarnings("unused")
    public ErrorMessage() {
    }

    public ErrorMessage(String title, String message) {
      this.title = title;
      this.message = message;
    }

    public String getTitle() {
      return title;
    }

    public String getMessage() {
      return message;
    }

    @Override
    public String toString() {
      return "ErrorMessage [" + title + ", " + message + "]";
    }

  }

}
