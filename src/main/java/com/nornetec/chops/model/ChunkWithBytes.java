package com.nornetec.chops.model;

/**
 * A chunk whose data is at hand.
 */
public interface ChunkWithBytes extends Chunk {

    byte[] getBytes();
}
