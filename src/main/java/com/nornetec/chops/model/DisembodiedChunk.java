/*
 * Describes a chunk by a hash, an uncompressed length and a compressed length, with no bytes
 * attached. The validating constructors require a valid hash and lengths above zero. The
 * no-argument constructor and the setters accept any values.
 */
package com.nornetec.chops.model;

import com.nornetec.chops.values.ChunkHash;
import com.google.common.base.Preconditions;

/**
 * Chunk that only carries its hash and lengths, without referencing any data.
 */
public final class DisembodiedChunk extends AbstractChunk {

    private ChunkHash hash;
    private int length;
    private int compressedLength;

    public DisembodiedChunk() {
    }

    public DisembodiedChunk(ChunkHash hash, int length, int compressedLength) {
        Preconditions.checkArgument(hash.isValid());
        Preconditions.checkArgument(length > 0);
        Preconditions.checkArgument(compressedLength > 0);
        this.hash = hash;
        this.length = length;
        this.compressedLength = compressedLength;
    }

    /**
     * Copies the three values from another chunk and applies the same checks, so a source chunk
     * with a compressed length of 0 is rejected with IllegalArgumentException.
     */
    public DisembodiedChunk(Chunk other) {
        this(other.getHash(), other.getLength(), other.getCompressedLength());
    }

    public DisembodiedChunk(String hash, int length, int compressedLength) {
        this(new ChunkHash(hash), length, compressedLength);
    }

    @Override
    public ChunkHash getHash() {
        return this.hash;
    }

    public void setHash(ChunkHash hash) {
        this.hash = hash;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setCompressedLength(int compressedLength) {
        this.compressedLength = compressedLength;
    }

    @Override
    public int getCompressedLength() {
        return this.compressedLength;
    }

    @Override
    public int getLength() {
        return this.length;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((hash == null) ? 0 : hash.hashCode());
        return result;
    }

    /**
     * Accepts any Chunk implementation, not only this class, once the superclass comparison passes
     * and the hashes match; the lengths are not compared here.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (!(obj instanceof Chunk)) {
            return false;
        }
        Chunk other = (Chunk) obj;
        if (hash == null) {
            if (other.getHash() != null)
                return false;
        } else if (!hash.equals(other.getHash()))
            return false;
        return true;
    }

}
