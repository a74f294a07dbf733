package com.nornetec.chops.service.impl;

/**
 * The uncompressed bytes of a fetched chunk.
 */
public class FetchResult {

  private final byte[] bytes;

  public FetchResult(byte[] bytes) {
    this.bytes = bytes;
  }

  public byte[] getBytes() {
    return bytes;
  }
}
