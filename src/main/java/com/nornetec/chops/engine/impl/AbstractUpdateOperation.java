/*
 * Base class for update operations that copy a source byte range into one or more target files
 * inside the dlc directory. Each operation keeps a list of DataWriter targets. dependsOn compares
 * those targets with another operation's source range, reserveBlocks records the 128 KiB blocks
 * each target touches, and a topological sort over operations reads and sets the deps list and the
 * mark. Subclasses produce the bytes, may verify them with checkHash, and pass them to writeData,
 * which hands the same array to every target. Writers of the same ChopsFile are serialised on that
 * file object, and file and directory creation across all operations is serialised on
 * UpdateOperation.class.
 */
package com.nornetec.chops.engine.impl;

import com.nornetec.chops.model.AbstractChunk;
import com.nornetec.chops.model.ChopsDlcManifest;
import com.nornetec.chops.model.ChopsFile;
import com.nornetec.chops.model.Chunk;
import com.nornetec.chops.model.FileSystemChunk;
import com.nornetec.chops.service.impl.ChunkHashServiceImpl;
import com.nornetec.chops.values.ChunkHash;
import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableList;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractUpdateOperation implements UpdateOperation {

    private static final Logger logger = LoggerFactory.getLogger(AbstractUpdateOperation.class);
    /**
     * Replaced with a new immutable list on every add or remove, so a list handed out by
     * getDependencies never changes under its reader.
     */
    public List<UpdateOperation> deps = ImmutableList.of();
    public TopologicalSortMarker mark = TopologicalSortMarker.NONE;

    /**
     * files (and offsets in them) that this operation's data is written to
     */
    private List<DataWriter> writeTargets = new ArrayList<DataWriter>();

    private boolean remote;

    protected String targetCanonicalPath;

    private ImmutableList<String> targetCanonicalPaths;
    private final ChopsDlcManifest<? extends Chunk> dlc;
    private final File dlcDirectory;
    private final long sourceOffset;
    protected final long length;

    protected AbstractUpdateOperation(boolean remote, long sourceOffset, long length, File dlcDirectory, ChopsDlcManifest<? extends Chunk> dlc) {
        this.remote = remote;
        this.dlcDirectory = dlcDirectory;
        this.dlc = dlc;
        this.sourceOffset = sourceOffset;
        this.length = length;
    }

    public ChopsDlcManifest<? extends Chunk> getDlc() {
        return dlc;
    }

    public File getDlcDirectory() {
        return dlcDirectory;
    }

    /**
     * Resolves path against baseDir and throws IOException when the canonical result escapes it.
     * The separator is appended to the prefix so that with base "/d/pkg" a result "/d/pkgX/f"
     * fails the check, and a path "../x" resolving to "/d/x" fails too.
     */
    private static File resolveInside(File baseDir, String path) throws IOException {
        File target = new File(baseDir, path);
        String base = baseDir.getCanonicalPath();
        String resolved = target.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!resolved.equals(base) && !resolved.startsWith(prefix)) {
            throw new IOException("file path points outside the dlc directory: " + path);
        }
        return target;
    }

    /**
     * Hashes data with ChunkHashServiceImpl and compares it with the given hash. On a mismatch the
     * data is logged as UTF-8 at trace level and a RuntimeException stops the operation.
     */
    protected void checkHash(ChunkHash actual, byte[] data) {
        ChunkHashServiceImpl chunkHashService = new ChunkHashServiceImpl();
        ChunkHash expected = chunkHashService.getHash(data);
        if (!actual.equals(expected)) {
            logger.trace("wrong data {}", new String(data, Charsets.UTF_8));
            throw new RuntimeException("hash mismatch, expected " + actual + " actual " + expected);
        }
    }

    @Override
    public long getSourceOffset() {
        return sourceOffset;
    }

    @Override
    public long length() {
        return length;
    }

    @Override
    public boolean dependsOn(UpdateOperation y) throws IOException {

        // An operation is never its own dependency, so the sort sees no self-loops.
        if (this == y) return false;

        for (DataWriter dataWriter : getWriteTargets()) {
            String targetPath = dataWriter.getCanonicalPath();

            if (targetPath.equals(y.getSourceCanonicalPath())) {
                // preliminary overlapping test passed

                long xs = dataWriter.getOffset(); // x=this=earlier in the list
                long xe = xs + this.length();

                long ys = y.getSourceOffset(); // y=other=later
                long ye = ys + y.length();

                // this depends on y if x ends inside y
                if (xe > ys && xe < ye) {
                    return true;
                }
                if (xs >= ys && xs < ye) {
                    return true;
                }
                if (xs < ys && xe >= ye) {
                    return true;
                }
                if (xs == ys && xe == ye) {
                    return true;
                }

            }

        }

        return false;
    }

    @Override
    public void reserveBlocks(Map<String, List<UpdateOperation>[]> reservationSlotMap) throws IOException {
        for (DataWriter dataWriter : getWriteTargets()) {
            markClaims(reservationSlotMap, dataWriter.getCanonicalPath(), dataWriter.getChopsFile().getLength(), dataWriter.getOffset(), length());
        }
    }

    /**
     * Adds this operation to each 128 KiB slot that the range [targetOffset, targetOffset+length)
     * touches in targetCanonicalPath. The slot array is created once per path from the first
     * caller's targetLength, with 1 + targetLength / 131072 entries. For example, offset 200000
     * and length 100000 give fromSlot 200000/131072 = 1 and toSlot 299999/131072 = 2, so slots 1
     * and 2 list this operation.
     */
    protected void markClaims(Map<String, List<UpdateOperation>[]> reservationSlotMap, String targetCanonicalPath, long targetLength, long targetOffset, long length) {
        int blockSlotSize = 128 << 10;

        List<UpdateOperation>[] targetSlots = reservationSlotMap.get(targetCanonicalPath);
        if (targetSlots == null) {
            int requiredSlotSize = (int) (1 + targetLength / blockSlotSize);
            targetSlots = new List[requiredSlotSize];
            reservationSlotMap.put(targetCanonicalPath, targetSlots);
        }
        long fromSlot = targetOffset / blockSlotSize;
        long toSlot = (targetOffset + length - 1) / blockSlotSize;


        for (long slot = fromSlot; slot <= toSlot; slot++) {
            List<UpdateOperation> updateOperations = targetSlots[(int) slot];
            if (updateOperations == null) {
                updateOperations = new ArrayList<UpdateOperation>();
                targetSlots[(int) slot] = updateOperations;
            }
            updateOperations.add(this);
        }
    }

    /**
     * Writes the same bytes to every target in list order; an exception from one target stops the
     * remaining ones.
     */
    protected void writeData(byte[] data) throws IOException, InterruptedException {
        for (DataWriter target : getWriteTargets()) {
            target.writeTo(data);
        }
    }

    @Override
    public List<UpdateOperation> getDependencies() {
        return deps;
    }

    @Override
    public void addDependency(UpdateOperation dependency) {
        ImmutableList.Builder<UpdateOperation> builder = ImmutableList.builder();
        builder.addAll(deps);
        builder.add(dependency);
        deps = builder.build();
    }

    @Override
    public void removeDependency(UpdateOperation dependency) {
        // Removal is by identity, and every occurrence of the given operation is dropped.
        ImmutableList.Builder<UpdateOperation> builder = ImmutableList.builder();
        for (UpdateOperation dep : deps) {
            if (dep != dependency) {
                builder.add(dep);
            }
        }
        deps = builder.build();
    }

    @Override
    public TopologicalSortMarker getMark() {
        return mark;
    }

    @Override
    public void setMark(TopologicalSortMarker mark) {
        this.mark = mark;
    }

    public List<DataWriter> getWriteTargets() {
        return writeTargets;
    }

    @Override
    public void addWriteTarget(ChopsFile<?extends Chunk> file, AbstractChunk chunk, long offset) {
        writeTargets.add(new DataWriter(file, chunk, offset));
    }

    /**
     * Computed once and cached, so write targets added after the first call are not in the
     * returned list.
     */
    public ImmutableList<String> getTargetCanonicalPaths() throws IOException {
        if (targetCanonicalPaths == null) {
            ImmutableList.Builder<String> builder = ImmutableList.builder();
            for (DataWriter dw : this.getWriteTargets()) {
                builder.add(new File(
                        new File(this.getDlcDirectory(), this.getDlc().getDlcName()),
                        dw.getChopsFile().getPath()).getCanonicalPath());
            }
            targetCanonicalPaths = builder.build();
        }
        return targetCanonicalPaths;
    }


    /**
     * Writes an operation's bytes at a fixed offset in one ChopsFile below dlcDirectory/dlcName,
     * creating the parent directories and the file when they are missing.
     */
    protected class DataWriter {
        /**
         * Target file inside package dir
         */
        private final ChopsFile file;
        private AbstractChunk chunk;
        private final long offset;

        private String canonicalPath;

        public DataWriter(ChopsFile file, AbstractChunk chunk, long offset) {
            this.file = file;
            this.chunk = chunk;
            this.offset = offset;
        }

        private static final int RETRY_COUNT = 5;
        public void writeTo(byte[] data) throws IOException, InterruptedException {
            // Locking on the ChopsFile object keeps two writers of the same file instance from
            // opening it at once. The inner lock on UpdateOperation.class covers creation across
            // every operation.
            synchronized(file) {
                File targetFile = resolveInside(new File(getDlcDirectory(), getDlc().getDlcName()), file.getPath());

                synchronized (UpdateOperation.class) {
                    if (!targetFile.exists()) {

                        File parentDirectory = targetFile.getParentFile();

                        // mkdirs can return false when another thread created the directory in
                        // between, so the check is retried up to five times at 200 ms before
                        // giving up.
                        if (!parentDirectory.exists() && !parentDirectory.mkdirs()) {
                            // someone else could be creating it, so sleep on it else throw
                            for (int i = 0; i < RETRY_COUNT; i++) {
                                sleep(200);
                                if (parentDirectory.exists() || parentDirectory.mkdirs()) break;
                            }
                            if (! parentDirectory.exists()) {
                                throw new IOException("could not create a directory "+parentDirectory.getAbsolutePath());
                            }

                        }

                        // createNewFile returns false when the file already exists, so after the
                        // retries only a still-missing file is an error.
                        if (! targetFile.createNewFile()) {
                            // someone else could be creating it, so sleep on it else throw
                            for (int i = 0; i < RETRY_COUNT; i++) {
                                sleep(200);
                                if (targetFile.createNewFile()) break;
                            }
                            if (! targetFile.exists()) {
                                throw new IOException("could not create a new file "+targetFile.getAbsolutePath());
                            }
                        }
                    }
                }


                // for whatever reason of race condition, the file exists, but cannot random-open it
                try {
                    writeDataToFile(data, targetFile);
                } catch (FileNotFoundException fnfe) {
                    logger.trace("FNFE", fnfe);
                    // A FileNotFoundException for a file that exists is treated as transient, and
                    // the whole write is retried up to five times, 200 ms apart. The first
                    // exception is rethrown if every retry fails.
                    if (!targetFile.exists()) {
                        throw fnfe;
                    }
                    // race condition
                    boolean written = false;
                    for (int i = 0; i < RETRY_COUNT; i++) {
                        sleep(200);
                        try {
                            writeDataToFile(data, targetFile);
                            written = true;
                            break;
                        } catch (FileNotFoundException e) {
                            // retry after the next sleep
                        }
                    }
                    if (!written) {
                        throw fnfe;
                    }


                }
            }
        }

        private void sleep(int ms) throws InterruptedException {
            Thread.sleep(ms);
        }

        /**
         * Opens the file for read and write without truncation, so bytes outside [offset,
         * offset+data.length) keep their contents.
         */
        private void writeDataToFile(byte[] data, File targetFile) throws IOException {
            // now open and write
            RandomAccessFile fout = new RandomAccessFile(targetFile, "rw");
            try {
            // The position stops at end of file. A file shorter than offset is padded with zeros up
            // to the offset before the data is written. For example, a 100-byte file with offset
            // 1000 gets 900 zero bytes first.
            long skipped = Math.min(offset, fout.length());
            fout.seek(skipped);
            if (skipped < offset) {
                // file is shorter than the offset, pad it with zeros up to the offset
                byte[] zeroBytes = new byte[1024];
                long remaining = offset - skipped;
                while (remaining > 0) {
                    int len = (int) Math.min(remaining, zeroBytes.length);
                    fout.write(zeroBytes, 0, len);
                    remaining -= len;
                }
            }
            fout.write(data);
            // Syncs the descriptor so the bytes are on disk before the file lock is released and
            // writeTo returns.
            fout.getFD().sync();
            } finally {
                fout.close();
            }
        }

        public ChopsFile getChopsFile() {
            return file;
        }

        public AbstractChunk getChunk() {
            return chunk;
        }

        public long getOffset() {
            return offset;
        }

        public void setChunk(FileSystemChunk chunk) {
            this.chunk = chunk;
        }

        @Override
        public String toString() {
            return "DataWriter{" +
                    "file=" + file.getPath() +
                    ", offset=" + offset +
                    '}';
        }

        /**
         * Cached after the first call. It is built the same way as getTargetCanonicalPaths, so the
         * two can be compared as strings.
         */
        public String getCanonicalPath() throws IOException {
            if (canonicalPath == null) {
                canonicalPath =  new File(new File(getDlcDirectory(), getDlc().getDlcName()), file.getPath()).getCanonicalPath();
            }
            return canonicalPath;
        }
    }
}
