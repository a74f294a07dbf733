/*
 * Computes chunk hashes with Guava's SHA-256 and wraps the digest in a ChunkHash; the one-argument
 * form hashes the whole array by passing its full length.
 */
package com.nornetec.chops.service.impl;

import com.nornetec.chops.service.ChunkHashService;
import com.nornetec.chops.values.ChunkHash;
import com.google.common.hash.Hashing;

/**
 * SHA-256 chunk hashes (ChopsConstants.CHUNK_HASH_ALGORITHM).
 */
public class ChunkHashServiceImpl implements ChunkHashService {

  @Override
  public ChunkHash getHash(byte[] chunkBytes) {
    return getHash(chunkBytes, chunkBytes.length);
  }

  /**
   * Hashes the first size bytes only.
   */
  @Override
  public ChunkHash getHash(byte[] chunkBytes, int size) {
    // size must lie between 0 and the array length; Guava throws IndexOutOfBoundsException for a
    // range outside the array.
    return new ChunkHash(Hashing.sha256().hashBytes(chunkBytes, 0, size));
  }
}
