/*
 * Converts stored values to display magnitude by multiplying, then dividing, by per-constant
 * factors; BYTES_TO_KBS turns 2048 into 2048*1/1024 = 2.0.
 */
package com.nornetec.arielle.model.types.internal;

public enum Scaling {
  BYTES_TO_MBS(1048576, 1),
  BYTES_TO_KBS(1024, 1);
  
  private final long divideToPresentation;
  private final long multiplyToPresentation;

  private Scaling(long divideToPresentation, long multiplyToPresentation) {
    this.divideToPresentation = divideToPresentation;
    this.multiplyToPresentation = multiplyToPresentation;
  }

  public double scaleForUi(double fromDbValue) {
    return (multiplyToPresentation * fromDbValue) / divideToPresentation;
  }
}
