/*
 * Builds a DLC manifest describing every regular file under a local folder. For each file it
 * records a SHA-256 hash, a Base64 SHA-512 checksum, the path relative to the folder, and chunks
 * that point back into the file by offset and length instead of holding bytes. The constructor
 * starts from a template manifest that must not yet list files. doScan walks the folder tree
 * recursively, then processes each file in turn, adding it to the single result manifest. Any
 * IOException is rethrown as a RuntimeException, which stops the scan.
 */
package com.nornetec.chops.service.impl;

import com.nornetec.chops.constants.ChopsConstants;
import com.nornetec.chops.model.ChopsDlcManifest;
import com.nornetec.chops.model.ChopsFile;
import com.nornetec.chops.model.Chunk;
import com.nornetec.chops.model.FileSystemChunk;
import com.nornetec.chops.service.ChunkHashService;
import com.nornetec.chops.util.FileUtil;
import com.nornetec.chops.values.ChunkHash;
import com.google.common.base.Preconditions;
import com.google.common.hash.HashCode;
import com.google.common.hash.Hashing;
import com.google.common.io.BaseEncoding;
import com.google.common.io.Files;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Scans files in a local folder, recording the path/filename, hashes and chunks found in the files.
 * Chunks are just labelled as hash=CHUNK_HASH, content in local file at position X, length Y.
 */
public class ScanFilesFromFolder {

    private static final Logger log = LoggerFactory.getLogger(ScanFilesFromFolder.class);
    private final File inputFolder;
    private final ChunkHashService chunkHashService;
    private final ChopsDlcManifest<FileSystemChunk> result;
    /**
     * @param chunkHashService : computes the hash of each chunk's data
     */
    public ScanFilesFromFolder(ChunkHashService chunkHashService, ChopsDlcManifest<? extends Chunk> templateDlc, File inputFolder) {
        this.inputFolder = inputFolder;
        this.chunkHashService = chunkHashService;
        Preconditions.checkNotNull(inputFolder);
        // Fails with IllegalArgumentException when the template already lists files.
        Preconditions.checkArgument(templateDlc.getChopsFiles().size() == 0, "The DLC object should not have files yet");
        result = new ChopsDlcManifest<>(templateDlc);
    }

    public ChopsDlcManifest<FileSystemChunk> doScan() {
        final ArrayList<File> files = listFileTree(inputFolder);
        log.info("Scanned files in " + inputFolder + " found " + files.size());
        for (final File file : files) {
            addFile(file);
        }
        return result;
    }

    private void addFile(File file) {
        final ChopsFile<FileSystemChunk> chopsFile = new ChopsFile<>();

        try {
            // Each file is read in full once for each hash algorithm, and then again when
            // addChunks splits it.
            final HashCode hashCode = Files.hash(file, Hashing.sha256());
            final HashCode checksumCode = Files.hash(file, Hashing.sha512());
            chopsFile.setChecksum(BaseEncoding.base64().encode(checksumCode.asBytes()));
            chopsFile.setHash(new ChunkHash(hashCode));
        } catch (IOException e) {
            // Wrapping the exception as unchecked means one unreadable file aborts the whole scan.
            throw new RuntimeException("could not calculate hash for file " + file.getAbsolutePath(), e);
        }
        // The stored path is relative to inputFolder, so the manifest does not depend on where the
        // folder sits on disk.
        String normalizedPathWithoutPrefix = FileUtil.getNormalizedPathWithoutPrefix(inputFolder, file);
        chopsFile.setPath(normalizedPathWithoutPrefix);
        log.info("Adding chunks from file with normalized path " + normalizedPathWithoutPrefix);
        addChunks(chopsFile, file);
        result.addFile(chopsFile);
    }

    private void addChunks(ChopsFile<FileSystemChunk> chopsFile, File file) {
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
        } catch (IOException e) {
            throw new RuntimeException("Reading file " + file, e);
        }
        try {
            long pos = 0;
            int length = 0;
            // One buffer of DEFAULT_CHUNK_SIZE is reused for every read, and only the first length
            // bytes are hashed. A chunk is therefore as long as that read returned, which can be
            // less than the buffer size.
            byte[] bytes = new byte[ChopsConstants.DEFAULT_CHUNK_SIZE];
            do {
                // At end of file, read returns -1, which ends the loop; an empty file gives no
                // chunks at all.
                length = fileInputStream.read(bytes);
                if (length > 0) {
                    final FileSystemChunk chopsChunk = new FileSystemChunk(
                        file,
                        pos,
                        length,
                        chunkHashService.getHash(bytes, length)
                        );
                    chopsFile.addChunk(chopsChunk);
                }
                // Offsets accumulate from the read lengths; for example, reads of 4, 4 and 2 bytes
                // give chunks at offsets 0, 4 and 8.
                pos += length;
            } while (length > 0);
        } catch (IOException e) {
            throw new RuntimeException("Reading file " + file, e);
        } finally {
            // Closes the stream whether reading finished normally or threw.
            FileUtil.closeFileInputStream(fileInputStream);
        }
    }

    /**
     * Depth-first: anything that is not a regular file is recursed into, and its files are spliced
     * in at its position. Order within a directory follows listFiles, which makes no ordering
     * promise.
     */
    public static ArrayList<File> listFileTree(File dir) {
        final ArrayList<File> fileTree = new ArrayList<>();
        final File[] files = dir.listFiles();
        for (final File entry : files) {
            if (entry.isFile()) fileTree.add(entry);
            else fileTree.addAll(listFileTree(entry));
        }
        return fileTree;
    }
}
