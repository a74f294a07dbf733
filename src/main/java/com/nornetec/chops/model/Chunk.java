package com.nornetec.chops.model;

import com.nornetec.chops.values.ChunkHash;

/**
 * A piece of a chops file, named by the SHA-256 hash of its uncompressed bytes.
 */
public interface Chunk {

    ChunkHash getHash();

    int getLength();

    int getCompressedLength();
}
