/*
 * Chunk that keeps the caller's byte array and hash as given; nothing computes or checks the hash
 * here. Both lengths come from the array.
 */
package com.nornetec.chops.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.nornetec.chops.values.ChunkHash;

/**
 * Chunk whose uncompressed data is held in memory.
 */
public final class InMemoryChunk extends AbstractChunk implements ChunkWithBytes {

    private final byte[] data;
    private final ChunkHash hash;

    public InMemoryChunk(byte[] data, ChunkHash hash) {
        this.data = data;
        this.hash = hash;
    }

    /**
     * Keeps the raw bytes out of the JSON form.
     */
    @JsonIgnore
    @Override
    public byte[] getBytes() {
        return data;
    }

    @Override
    public ChunkHash getHash() {
        return hash;
    }

    @Override
    public int getLength() {
        return data.length;
    }

    @Override
    public int getCompressedLength() {
        // The data is held uncompressed, so both lengths are the array length.
        return data.length;
    }
}
