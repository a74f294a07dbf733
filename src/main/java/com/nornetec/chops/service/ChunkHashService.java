/*
 * Computes a ChunkHash from encrypted chunk bytes, either the whole array or with an explicit
 * size.
 */
package com.nornetec.chops.service;

import com.nornetec.chops.values.ChunkHash;

public interface ChunkHashService {

  ChunkHash getHash(byte[] encryptedChunkBytes);

  ChunkHash getHash(byte[] encryptedChunkBytes, int size);

}
