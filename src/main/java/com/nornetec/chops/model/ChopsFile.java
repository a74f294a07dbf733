/*
 * Describes one file inside a DLC: a non-empty path, an optional chunk hash, a checksum string and
 * the ordered chunks of type T that make up its content. Jackson builds instances through the
 * no-arg constructor and the setters, ignores unknown properties and skips the derived length.
 * Chunk collections are copied on the way in and out. Equality and hashing use chunks, hash and
 * path, but not the checksum.
 */
package com.nornetec.chops.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.nornetec.chops.values.ChunkHash;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collection;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class ChopsFile<T extends Chunk> {

    private String path = null;

    private ChunkHash hash = null;

    private ArrayList<T> chunks = new ArrayList<>();

    //SHA-512 checksum
    private String checksum;

    /**
     * For Jackson deserialization
     */
    public ChopsFile() {
    }

    /**
     * The path must be non-empty; a null path throws NullPointerException from length() before the
     * check runs. hash and checksum may be null.
     */
    public ChopsFile(String path, ChunkHash hash, String checksum, Collection<T> chopsChunks) {
        Preconditions.checkArgument(path.length() > 0);
        this.path = path;
        this.hash = hash;
        this.checksum = checksum;
        this.chunks = new ArrayList<>(chopsChunks);
    }

    public ChopsFile(String path, Collection<T> chopsChunks) {
        this(path, null, null, chopsChunks);
    }

    public ChopsFile(String path) {
        this(path, null, null, ImmutableList.<T>of());
    }

    /**
     * Copies path, hash and checksum but no chunks, and may change the chunk type. Because the
     * path check runs again, copying a default-constructed file, whose path is null, throws.
     */
    public ChopsFile(ChopsFile<? extends Chunk> other) {
        this(other.path, other.hash, other.checksum, ImmutableList.<T>of());
    }

    public ImmutableList<T> getChunks() {
        return ImmutableList.copyOf(chunks);
    }

    public void setChunks(Collection<T> chopsChunks) {
        this.chunks = new ArrayList<>(chopsChunks);
    }

    public void addChunk(T chunk) {
        chunks.add(chunk);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        Preconditions.checkArgument(path.length() > 0);
        this.path = path;
    }

    /**
     * Recomputes the sum of chunk lengths in a long on each call. Chunks of lengths 4096 and 100
     * give 4196, and a file with no chunks gives 0.
     */
    @JsonIgnore
    public long getLength() {
        long length = 0;
        for (T chunk : chunks) {
            length += chunk.getLength();
        }
        return length;
    }

    @Override
    public String toString() {
        return "ChopsFile [path=" + path + ", chopsChunks=" + chunks.size() + ", hash=" + hash + "]";
    }

    /**
     * Indexes the chunk order; an out-of-range i throws IndexOutOfBoundsException from
     * ArrayList.get.
     */
    public T getChunk(int i) {
        return chunks.get(i);
    }

    /**
     * The checksum is left out here and in equals, so files differing only in checksum compare
     * equal.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((chunks == null) ? 0 : chunks.hashCode());
        result = prime * result + ((hash == null) ? 0 : hash.hashCode());
        result = prime * result + ((path != null) ? path.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof ChopsFile)) {
            return false;
        }
        ChopsFile<?> other = (ChopsFile<?>) obj;
        if (chunks == null) {
            if (other.chunks != null) {
                return false;
            }
        } else if (!chunks.equals(other.chunks)) {
            return false;
        }
        if (hash == null) {
            if (other.hash != null) {
                return false;
            }
        } else if (!hash.equals(other.hash)) {
            return false;
        }
        if (path == null) {
            if (other.path != null) {
                return false;
            }
        } else if (!path.equals(other.path)) {
            return false;
        }
        return true;
    }

    public void setHash(ChunkHash hash) {
        this.hash = hash;
    }

    public ChunkHash getHash() {
        return hash;
    }

    public void setChecksum(String sha512) {
        this.checksum = sha512;
    }

    public String getChecksum() {
        return checksum;
    }
}
