package com.nornetec.chops.model;

/** Abstract base class for all chunk implementations, implements equals(), hashCode() and toString()
 * based on the chunk hash, so that all different chunks can be managed in a common
 * manner (for example, stored in Maps where the hash is the key).*/
public abstract class AbstractChunk implements Chunk {

    @Override
    public boolean equals(Object other) {
        // Any two Chunk objects with equal hashes are equal, whatever their concrete classes.
        return (other instanceof Chunk) ? getHash().equals(((Chunk) other).getHash()) : false;
    }

    @Override
    public int hashCode() {
        return getHash().hashCode();
    }

    @Override
    public String toString() {
        return getClass().getName() + "-" + getHash().toString();
    }
}
