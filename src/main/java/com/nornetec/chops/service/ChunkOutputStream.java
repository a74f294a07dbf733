package com.nornetec.chops.service;

import com.nornetec.chops.values.ChunkHash;

import java.io.IOException;

/**
 * Receives fetched chunks and the failures met while fetching them.
 */
public interface ChunkOutputStream {

  /**
   * @return true if the data was taken
   */
  boolean write(byte[] data, int downloadedBytes, ChunkHash hash, int index, int count, double bytesPerSecond);

  void registerHashFailure();

  void registerFetchFailure(IOException e);

  void registerLengthFailure();

  void registerInterrupt(InterruptedException e);
}
