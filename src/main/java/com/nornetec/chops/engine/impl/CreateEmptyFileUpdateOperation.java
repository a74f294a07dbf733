/*
 * Makes sure a file listed in a dlc exists, creating it empty with its parent directories only
 * when it is missing and never truncating an existing one. It reads no source data, reports zero
 * length and no dependencies, ignores added dependencies and returns its single target path. run
 * does not go through writeData.
 */
package com.nornetec.chops.engine.impl;

import com.nornetec.chops.model.ChopsDlcManifest;
import com.nornetec.chops.model.ChopsFile;
import com.nornetec.chops.model.Chunk;
import com.google.common.collect.ImmutableList;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateEmptyFileUpdateOperation extends AbstractUpdateOperation {

    private static final Logger logger = LoggerFactory.getLogger(CreateEmptyFileUpdateOperation.class);
    private final File targetFile;
    private String targetCanonicalPath;
    private TopologicalSortMarker mark = TopologicalSortMarker.NONE;

    public CreateEmptyFileUpdateOperation(File dlcDirectory, ChopsDlcManifest<? extends Chunk> dlc, ChopsFile<? extends Chunk> chopsFile) {
        super(false, -1, 0, dlcDirectory, dlc);
        this.targetFile = new File(new File(dlcDirectory, dlc.getDlcName()), chopsFile.getPath());
    }

    @Override
    public String toString() {
        String s;
        try {
            s = "create empty file " + this.getTargetCanonicalPaths().toString();
        } catch (IOException e) {
            s = "create empty file " + this.targetFile.getAbsolutePath();
        }
        return s;
    }


    @Override
    public void run() {

        // other operations may be creating the same file, so never create it twice
        // or overwrite an existing file with an empty one.

        try {
            logger.trace("creating empty file {}", targetCanonicalPath);
            // The target must resolve inside dlcDirectory/dlcName before anything is created, so a
            // path with ".." cannot make a file elsewhere.
            checkInside(new File(getDlcDirectory(), getDlc().getDlcName()), targetFile);
            if (!targetFile.exists()) {
                File parentFile = this.targetFile.getParentFile();
                if (!parentFile.exists()) {
                    // A failed mkdirs is accepted when the directory now exists, since another
                    // operation may have created it at the same moment.
                    if (!parentFile.mkdirs() && !parentFile.isDirectory()) {
                        throw new RuntimeException("could not parent directory for target file " + targetFile.getAbsolutePath());
                    }
                }
                // Likewise, createNewFile returning false is an error only if the file still does
                // not exist.
                if (!targetFile.createNewFile() && !targetFile.exists()) {
                    throw new RuntimeException("could not create file " + targetFile.getAbsolutePath());
                }
            }
        } catch (IOException e) {
            // run cannot throw checked exceptions, so an IOException, including a path outside the
            // dlc directory, is rethrown wrapped.
            throw new RuntimeException(e);
        }
    }


    /**
     * Same canonical prefix check as the base class's resolveInside, applied to a File that is
     * already built.
     */
    private static void checkInside(File baseDir, File target) throws IOException {
        String base = baseDir.getCanonicalPath();
        String resolved = target.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!resolved.equals(base) && !resolved.startsWith(prefix)) {
            throw new IOException("file path points outside the dlc directory: " + target.getPath());
        }
    }

    @Override
    public void createSelfContainedOperation() {
    }

    @Override
    public ImmutableList<String> getTargetCanonicalPaths() throws IOException {
        // Canonicalised once and cached.
        if (targetCanonicalPath == null) {
            targetCanonicalPath = targetFile.getCanonicalPath();
        }
        return ImmutableList.of(targetCanonicalPath);
    }

    @Override
    public String getSourceCanonicalPath() throws IOException {
        // The operation reads nothing, so there is no source file to compare against.
        return "";
    }


    @Override
    public long getSourceOffset() {
        return 0;
    }

    @Override
    public long length() {
        return 0;
    }

    @Override
    public List<UpdateOperation> getDependencies() {
        return ImmutableList.of();
    }

    @Override
    public void addDependency(UpdateOperation y) {
        return;
    }

    @Override
    public TopologicalSortMarker getMark() {
        return mark;
    }

    @Override
    public void setMark(TopologicalSortMarker mark) {
        this.mark = mark;
    }

}
