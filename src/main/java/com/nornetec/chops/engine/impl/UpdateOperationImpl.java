package com.nornetec.chops.engine.impl;

import com.nornetec.chops.model.ChopsDlcManifest;
import com.nornetec.chops.model.Chunk;
import com.nornetec.chops.model.FileSystemChunk;
import com.google.common.collect.ImmutableList;
import com.google.common.io.Files;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Operation whose source is a chunk of a local file. The chunk is read fully into memory, checked
 * against its hash, then written to every target.
 */
final class UpdateOperationImpl extends AbstractUpdateOperation {

    private static final Logger logger = LoggerFactory.getLogger(UpdateOperationImpl.class);
    private boolean selfContained;
    private File sourceFile;
    private String sourceCanonicalPath;

    private final FileSystemChunk localChunk;

    /**
     * Creates a new operation that copies a locally available chunk into {@code targetDlc}.
     */
    public UpdateOperationImpl(File dlcDirectory, ChopsDlcManifest<? extends Chunk> targetDlc,
                               FileSystemChunk fileSystemChunk) {
        super(false, fileSystemChunk.getStartOffsetInFile(), // data offset
                fileSystemChunk.getLength(), //data length
                dlcDirectory, targetDlc);
        this.sourceFile = fileSystemChunk.getFile();
        this.localChunk = fileSystemChunk;
    }

    /**
     * String representation of operation.
     */
    @Override
    public String toString() {
        Set<String> pathsToWrite = new HashSet<String>();
        for (DataWriter dataWriter : getWriteTargets()) {
            String path = dataWriter.getChopsFile().getPath();
            pathsToWrite.add(path + ":" + dataWriter.getOffset() + "-" + (dataWriter.getOffset() + dataWriter.getChunk().getLength()));
        }
        String path = sourceFile.getPath();
        // For logging only: when the path contains "/dlc/", it is shortened to start there.
        if (path.contains("/dlc/")) {
            path = path.substring(path.indexOf("/dlc/"));
        }
        return "local " + (selfContained ? "self contained " : "") + "write from " + path + ":" + getSourceOffset() + "-"
                + (getSourceOffset() + localChunk.getLength()) + " (hash: " + localChunk.getHash() + ")  "
                + "writing to " + pathsToWrite;
    }

    /**
     * Executes local update job.
     * <p>
     * Reads the chunk from the source file to memory, checks its hash and writes it to the write targets.
     */
    @Override
    public void run() {
        logger.trace("running update {}", toString());
        FileInputStream in = null;
        try {
            // The whole chunk is buffered, and the length is cast to int, so a chunk must fit in
            // one byte array.
            byte[] data = new byte[(int) this.length];
            in = new FileInputStream(sourceFile);

            // Skip is called only for positive offsets; skipping fewer bytes than requested is
            // treated as an error.
            if (!selfContained && this.localChunk.getStartOffsetInFile() > 0 && this.localChunk.getStartOffsetInFile() != in.skip(this.localChunk.getStartOffsetInFile())) {
                throw new IOException("could not skip to correct position");
            }

            // A single read must fill the buffer; a shorter read is treated as an error.
            if (data.length != in.read(data)) {
                throw new IOException("could not read all data");
            }

            in.close();
            checkHash(this.localChunk.getHash(), data);
            writeData(data);
        } catch (IOException e) {
            logger.error("could not run update job", e);
            // Failures are rethrown unchecked because run cannot declare checked exceptions.
            throw new RuntimeException(e);
        } catch (InterruptedException e) {
            logger.error("could not run update job was cancelled", e);
            throw new RuntimeException(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Reserves the blocks written by this operation and the source block it reads from.
     *
     * @param currentReservations Slot for writing.
     * @throws IOException when the canonical source path cannot be resolved
     */
    @Override
    public void reserveBlocks(Map<String, List<UpdateOperation>[]> currentReservations) throws IOException {
        super.reserveBlocks(currentReservations);
        // Besides the write targets claimed by super, this also claims the source range from the
        // source offset for length bytes.
        markClaims(currentReservations, getSourceCanonicalPath(), sourceFile.length(), getSourceOffset(), this.length);
    }

    /**
     * Convert operation to self containing operation, meaning that operation doesn't have to copy data from another file. Operation
     * creates a temp file, where the source data is copied.
     */
    @Override
    public void createSelfContainedOperation() throws IOException {
        // The flag makes repeated calls do nothing.
        if (!selfContained) {
            byte[] data = new byte[(int) this.length];
            FileInputStream in = null;

            try {
                in = new FileInputStream(sourceFile);
                if (this.localChunk.getStartOffsetInFile() > 0 && this.localChunk.getStartOffsetInFile() != in.skip(this.localChunk.getStartOffsetInFile())) {
                    throw new IOException("could not skip to correct position");
                }

                if (data.length != in.read(data)) {
                    throw new IOException("could not read all data");
                }
            } finally {
                if (in != null) {
                    in.close();
                }
            }
            // The chunk bytes are copied into a new temp file in the default temp directory. From
            // now on, sourceFile points at that copy, where the data starts at offset 0.
            sourceFile = File.createTempFile(sourceFile.getName() + "-", ".tmp");
            sourceFile.deleteOnExit();
            Files.write(data, sourceFile);
            // Only the first write target's chunk is replaced, to point at the temp copy.
            getWriteTargets().get(0).setChunk(new FileSystemChunk(sourceFile, 0L, data.length, this.localChunk.getHash()));

            //No dependencies after self contained operation
            deps = ImmutableList.of();
            selfContained = true;

        }

    }

    /**
     * Return canonical path of source file.
     */
    @Override
    public String getSourceCanonicalPath() throws IOException {
        // The path is resolved on the first call and cached.
        if (sourceCanonicalPath == null) {
            sourceCanonicalPath = sourceFile.getCanonicalPath();
        }
        return sourceCanonicalPath;
    }

}
