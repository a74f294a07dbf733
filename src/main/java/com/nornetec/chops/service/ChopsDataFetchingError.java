/*
 * An unchecked exception carrying a message, a cause or both, passed straight to RuntimeException.
 */
package com.nornetec.chops.service;

public class ChopsDataFetchingError extends RuntimeException {

  private static final long serialVersionUID = 4930504950447551422L;

  public ChopsDataFetchingError(String message, Throwable cause) {
    super(message, cause);
  }

  public ChopsDataFetchingError(String message) {
    super(message);
  }

  public ChopsDataFetchingError(Throwable cause) {
    super(cause);
  }

}
