package com.nornetec.chops.engine.impl;

import com.nornetec.chops.model.AbstractChunk;
import com.nornetec.chops.model.ChopsFile;
import com.nornetec.chops.model.Chunk;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * One step of an update that produces chunk data for write targets. Operations record dependencies
 * on each other, carry a visit mark, and claim file blocks in a shared reservation map.
 */
public interface UpdateOperation {

    /**
     * Determines if {@code this} operation depends on {@code other} operation.
     *
     * @param other Other operation to compare dependency against
     * @return {@code true} if {@code this} operation depends on the {@code other} operation, otherwise {@code false}
     * @throws IOException when disk access fails
     */
    boolean dependsOn(UpdateOperation other) throws IOException;

    /**
     * Adds a dependency to {@code other} operation.
     *
     * @param other Operation which is added as a dependency.
     */
    void addDependency(UpdateOperation other);

    /**
     * Removes dependency to {@code other} operation.
     *
     * @param other Operation which is removed from the dependencies
     */
    void removeDependency(UpdateOperation other);

    /**
     * List of operations which this operation depends on.
     *
     * @return List of dependent operations
     */
    List<UpdateOperation> getDependencies();

    /**
     * @return length of the operation
     */
    long length();

    /**
     * Get working copy mark of the item.
     *
     * @return mark set to object
     */
    TopologicalSortMarker getMark();

    /**
     * Set working copy mark for the object.
     *
     * @param mark Mark to set
     */
    void setMark(TopologicalSortMarker mark);

    /**
     * Reserves the blocks used by this operation.
     *
     * @param reservationSlotMap Map of reservation slots per file path.
     * @throws IOException when disk access fails
     */
    void reserveBlocks(Map<String, List<UpdateOperation>[]> reservationSlotMap) throws IOException;

    /**
     * Run the operation.
     */
    void run();

    /**
     * Create copy of source data, so the operation no longer reads from another file.
     *
     * @throws IOException when creating copy of source data failed
     */
    void createSelfContainedOperation() throws IOException;

    /**
     * @return canonical source path
     * @throws IOException when getting canonical (=absolute, normalized) path of source failed.
     */
    String getSourceCanonicalPath() throws IOException;

    /**
     * @return offset from source
     */
    long getSourceOffset();

    /**
     * Add write targets for the object.
     *
     * @param chopsFile       Chops file to associate with current object
     * @param currentChunk    Update chunk to associate with current object
     * @param writeDstOffset  Offset where written data is stored
     */
    void addWriteTarget(ChopsFile<? extends Chunk> chopsFile, AbstractChunk currentChunk, long writeDstOffset);

}
