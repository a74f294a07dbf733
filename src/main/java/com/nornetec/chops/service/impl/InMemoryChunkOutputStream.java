/*
 * Collects chunks handed to the ChunkOutputStream callback into an in-memory list, and counts the
 * hash, fetch and length failures reported alongside them. Chunks must arrive in index order
 * starting at zero, and every write must carry the total count fixed at construction.
 */
package com.nornetec.chops.service.impl;

import com.nornetec.chops.model.InMemoryChunk;
import com.nornetec.chops.service.ChunkOutputStream;
import com.nornetec.chops.values.ChunkHash;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.ArrayList;

/**
 * OutputStream-like chunk callback object.
 * Holds the data in memory.
 */
public class InMemoryChunkOutputStream implements ChunkOutputStream {
    private final ArrayList<InMemoryChunk> chunks = new ArrayList<>();
    private final int expectedCount;

    private int hashFailures;
    private int fetchFailures;
    private int lengthFailures;

    public InMemoryChunkOutputStream(int expectedCount) {
        this.expectedCount = expectedCount;

        // Pre-sizes the list to the announced total so that the in-order appends do not regrow it.
        chunks.ensureCapacity(expectedCount);
    }

    @Override
    public boolean write(byte[] data, int downloadedBytes, ChunkHash hash, int index, int count, double bytesPerSecond) {
        // A write whose total count differs from the one given to the constructor throws
        // IllegalArgumentException.
        Preconditions.checkArgument(count == expectedCount);
        // The index must equal the number of chunks already held, so chunks are accepted strictly
        // as 0, 1, 2 and so on; a repeated or skipped index throws IllegalArgumentException.
        Preconditions.checkArgument(index == chunks.size());

        chunks.add(new InMemoryChunk(data, hash));
        return true;
    }

    /**
     * Returns the internal list itself rather than a copy, so callers see later writes.
     */
    public ArrayList<InMemoryChunk> getChunks() {
        return chunks;
    }

    @Override
    public void registerHashFailure() {
        hashFailures++;
    }

    @Override
    public void registerFetchFailure(IOException e) {
        fetchFailures++;
    }

    public int getHashFailures() {
        return hashFailures;
    }

    public int getFetchFailures() {
        return fetchFailures;
    }

    @Override
    public void registerLengthFailure() {
        lengthFailures++;
    }

    public int getLengthFailures() {
        return lengthFailures;
    }

    @Override
    public void registerInterrupt(InterruptedException e) {

    }
}
