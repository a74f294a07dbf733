/*
 * Installs DLC content from local sideload archives instead of downloading it. For each key it
 * opens an outer zip, reads a named nested zip entry as a stream, and writes each entry that
 * matches a manifest file into the update root's dlc directory. run drives the sequence and
 * reports states and byte progress through the callback. All content is extracted first, then
 * every manifest is saved locally, then the outer archives are deleted. Errors are captured in
 * finalState and finalException, the DLC locks are released in a finally block, and the final
 * callbacks are sent once.
 */
package com.nornetec.chops.engine.impl;

import com.nornetec.chops.engine.UpdateCallback;
import com.nornetec.chops.enginemodel.DiscoveryResult;
import com.nornetec.chops.enginemodel.DlcSideloadInfo;
import com.nornetec.chops.model.ChopsDlcManifest;
import com.nornetec.chops.model.ChopsFile;
import com.nornetec.chops.model.DisembodiedChunk;
import com.nornetec.chops.progress.UpdateProgressModel;
import com.nornetec.chops.service.impl.FileSystemUpdateStateService;
import com.nornetec.chops.values.ChopsDlcKey;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableCollection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SideLoadingUpdatePhase implements Runnable {


    private final Logger logger = LoggerFactory.getLogger(SideLoadingUpdatePhase.class);
    private final DiscoveryResult discoveryResult;
    private final FileSystemUpdateStateService fileSystemUpdateService;
    private final UpdateCallback callback;
    private final ImmutableCollection<ChopsDlcKey> dlcs;
    private final ChopsDlcKey mainDlc;
    private final ChopsDlcManifest<DisembodiedChunk> mainDlcManifest;
    /**
     * First error recorded by setError; passed to onUpdateFailed when the run does not complete.
     */
    private Throwable finalException;
    /**
     * Stays null until an error is recorded or run finishes; a null value after actualRun means
     * success and becomes COMPLETED.
     */
    private UpdateCallback.UpdateState finalState;

    public SideLoadingUpdatePhase(FileSystemUpdateStateService fileSystemUpdateStateService, UpdateCallback updateCallback,
                                  ImmutableCollection<ChopsDlcKey> dlcToDownload, DiscoveryResult discoveryResult) {
        Preconditions.checkNotNull(discoveryResult);

        this.discoveryResult = discoveryResult;
        this.fileSystemUpdateService = fileSystemUpdateStateService;
        this.callback = updateCallback;
        this.dlcs = dlcToDownload;
        // The first key in the collection's iteration order is taken as the main DLC; an empty
        // collection makes next() throw NoSuchElementException.
        this.mainDlc = dlcs.iterator().next();
        this.mainDlcManifest = discoveryResult.getManifest(mainDlc);
    }

    /**
     * Never throws to its caller: a failure from actualRun is logged and recorded as
     * UPDATE_NOT_POSSIBLE, the locks for all keys are released, and then the final callbacks run
     * with their own exceptions only logged.
     */
    public void run() {
        try {
            actualRun();
        } catch (Throwable t) {
            logger.error("Sideloading failed", t);
            setError(UpdateCallback.UpdateState.UPDATE_NOT_POSSIBLE, t);
        } finally {
            // This runs before the final callbacks, so listeners are notified only after the locks
            // are released.
            LockingUtil.globalChopsUnlock(LockingUtil.getLocksForDlcKeys(dlcs));
        }
        try {
            if (finalState == null) {
                finalState = UpdateCallback.UpdateState.COMPLETED;
            }
            callback.onStateChange(dlcs, finalState);

            // On the failure path listeners get the final state first, then onUpdateFailed with
            // the first recorded exception.
            if (finalState != UpdateCallback.UpdateState.COMPLETED) {
                callback.onUpdateFailed(dlcs, finalException);
            }
        } catch (Throwable t) {
            logger.error("Final callbacks failed", t);
        }
    }

    /**
     * Keeps only the first failure: later calls leave the stored state and exception unchanged,
     * and a call after COMPLETED was set fails checkState.
     */
    private void setError(UpdateCallback.UpdateState state, Throwable t) {
        Preconditions.checkArgument(state != UpdateCallback.UpdateState.COMPLETED);
        Preconditions.checkArgument(t != null);
        Preconditions.checkArgument(state != null);
        Preconditions.checkState(finalState != UpdateCallback.UpdateState.COMPLETED);
        if (finalState == null) {
            finalState = state;
        }
        if (finalException == null) {
            finalException = t;
        }
    }

    private void actualRun() throws IOException {
        // The two analysis states are reported back to back with no work between them, followed by
        // DOWNLOADING_AND_UPDATING for the extraction.
        callback.onStateChange(dlcs, UpdateCallback.UpdateState.ANALYZING_INSTALLATION);
        callback.onStateChange(dlcs, UpdateCallback.UpdateState.ANALYZING_UPDATE_JOBS);
        callback.onStateChange(dlcs, UpdateCallback.UpdateState.DOWNLOADING_AND_UPDATING);
        long totalSize = 0;


        // The progress total is the sum of manifest file lengths over all keys; for example, two
        // DLCs with files of 100 and 300 bytes give 400, and every byte written is counted against
        // it.
        for (ChopsDlcKey dlcKey : dlcs) {
            totalSize += calculateTotalSize(dlcKey);
        }
        // The anonymous subclass forwards each progress sample to the callback for the whole key
        // set.
        UpdateProgressModel updateProgressModel = new UpdateProgressModel(totalSize) {
            @Override
            protected void onSample() {
                callback.onUpdateProgress(dlcs, getReadySample());
            }
        };

        // All DLCs are extracted before any manifest is written, and archives are removed only
        // after every manifest is saved; an exception in any step skips all later steps.
        for (ChopsDlcKey dlcKey : dlcs) {
            runInternal(dlcKey, updateProgressModel);
        }
        
        for (ChopsDlcKey dlcKey : dlcs) {
            writeManifest(dlcKey);
        }
        for (ChopsDlcKey dlcKey : dlcs) {
            removeSideloadingFile(dlcKey);
        }
    }

    private void writeManifest(ChopsDlcKey dlcKey) throws IOException {
        ChopsDlcManifest<DisembodiedChunk> dlc = discoveryResult.getManifest(dlcKey);
        fileSystemUpdateService.setLocalManifest(dlc);

    }
    
    /**
     * Adds up getLength of every file listed in the key's manifest.
     */
    private long calculateTotalSize(ChopsDlcKey dlcKey) {
        ChopsDlcManifest<DisembodiedChunk> dlc = discoveryResult.getManifest(dlcKey);

        long size = 0;
        for (ChopsFile<DisembodiedChunk> chopsFile : dlc.getChopsFiles()) {
            size += chopsFile.getLength();
        }

        return size;
    }

    /**
     * Opens the outer zip and the nested zip stream, builds the path lookup and streams entries to
     * disk. Both resources are closed in finally with close errors only logged, so an IOException
     * from streaming propagates unchanged.
     */
    private void runInternal(ChopsDlcKey dlcKey, UpdateProgressModel updateProgressModel) throws IOException {

        DlcSideloadInfo info = discoveryResult.getSideloadableInfo(dlcKey);
        ChopsDlcManifest<DisembodiedChunk> dlc = discoveryResult.getManifest(dlcKey);


        final ZipFile outerZipFile = openZipFile(info.getOuterZipFileLocation());

        final ZipInputStream innerZipZipStream = openInnerZip(outerZipFile, info.getInnerZipEntryName());

        final Map<String, ChopsFile<DisembodiedChunk>> filesInDlc = createFileMap(dlc);

        try {
            streamInnerZipIntoDisk(dlc, innerZipZipStream, filesInDlc, updateProgressModel);
        } catch (IOException e) {

            logger.error("failed to stream sideload dlc to disk", e);
            throw e;
        } finally {
            try {
                innerZipZipStream.close();
            } catch (IOException e) {
                logger.error("Closing inner zip stream", e);
            }
            try {
                outerZipFile.close();
            } catch (IOException e) {
                logger.error("Closing outer zip file", e);
            }
        }

    }

    /**
     * Walks entries in stream order; after getNextEntry the stream yields only the current entry's
     * data, so write copies exactly that entry. Entries missing from the map are skipped, and
     * getNextEntry passes over their unread data.
     */
    private void streamInnerZipIntoDisk(final ChopsDlcManifest<DisembodiedChunk> dlc, final ZipInputStream innerZipZipStream,
                                        final Map<String, ChopsFile<DisembodiedChunk>> filesInDlc, final UpdateProgressModel updateProgressModel) throws IOException {
        ZipEntry entry;
        while ((entry = innerZipZipStream.getNextEntry()) != null) {
            final String entryName = entry.getName();
            logger.info("installing entry {}", entryName);
            final ChopsFile<DisembodiedChunk> chopsFile = filesInDlc.get(entryName);
            if (chopsFile != null) {
                // Entry names come from the archive, so the resolved path is checked against the
                // dlc root before writing; a name with ../ segments that resolves outside aborts
                // this DLC with an IOException.
                final File dlcRoot = new File(fileSystemUpdateService.getUpdateFileRootPath() + "/dlc");
                String localPath = fileSystemUpdateService.getUpdateFileRootPath() + "/dlc/" + entryName;
                if (!isInsideDirectory(dlcRoot, new File(localPath))) {
                    throw new IOException("Entry " + entryName + " resolves outside of " + dlcRoot.getPath());
                }
                write(localPath, innerZipZipStream, updateProgressModel);

            } else {
                logger.warn("extra file in zip {}, skipping", entryName);
            }
        }
    }

    /**
     * Compares canonical paths with a trailing separator added, so /root/dlc2/a does not match
     * /root/dlc: the prefix tested is /root/dlc/. The directory itself does not count as inside.
     */
    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        String directoryPath = directory.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.startsWith(directoryPath.endsWith(File.separator) ? directoryPath : directoryPath + File.separator);
    }

    /**
     * Each file is keyed as dlcName/path and again with a leading slash, so entries match with or
     * without a root slash; for example, "pack" and "a/b.bin" give "pack/a/b.bin" and
     * "/pack/a/b.bin". If two files share a path, the later one wins.
     */
    private Map<String, ChopsFile<DisembodiedChunk>> createFileMap(ChopsDlcManifest<DisembodiedChunk> dlc) {
        Map<String, ChopsFile<DisembodiedChunk>> filesInDlc = new HashMap<>();
        for (ChopsFile<DisembodiedChunk> dlcFile : dlc.getChopsFiles()) {
            String path = dlc.getDlcName() + "/" + dlcFile.getPath();
            filesInDlc.put(path, dlcFile);
            filesInDlc.put("/" + path, dlcFile);
        }
        return filesInDlc;
    }

    /**
     * Returns a stream over the nested zip read straight from the outer entry without extracting
     * it to disk; the caller must close both. On failure it closes the outer file before
     * rethrowing.
     */
    private ZipInputStream openInnerZip(ZipFile outerZipFile, String innerZipEntryName) throws IOException {
        try {
            ZipEntry innerZipEntry = outerZipFile.getEntry(innerZipEntryName);
            if (innerZipEntry == null) {
                throw new IOException("Entry " + innerZipEntryName + " not found in outer zip");
            }
            InputStream innerZipInputStream = outerZipFile.getInputStream(innerZipEntry);
            return new ZipInputStream(innerZipInputStream);
        } catch (IOException e) {

            logger.error("failed to open inner dlc package {}", innerZipEntryName, e);
            close(outerZipFile);

            try {
                outerZipFile.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            throw e;
        }
    }

    private void close(ZipFile zipFile) {
        try {
            zipFile.close();
        } catch (IOException e) {
            logger.error("failed to close zip file", e);
        }
    }

    private ZipFile openZipFile(File zipFileLocation) throws IOException {
        return new ZipFile(zipFileLocation);
    }

    /**
     * Deletes the outer archive if it still exists; a failed delete is only logged and does not
     * fail the phase.
     */
    private void removeSideloadingFile(ChopsDlcKey dlcKey) {
        DlcSideloadInfo info = discoveryResult.getSideloadableInfo(dlcKey);

        final File file = info.getOuterZipFileLocation();
        if(file.exists()) {
            logger.info("Removing sideload dlc {}", file);
            if(!file.delete()) {
                logger.error("Removing sideload dlc {} failed!", file);
            }
        }
    }

    /**
     * Creates missing parent directories and the file, then opens it with FileOutputStream, which
     * truncates existing content. It copies in 64 KiB reads until the current zip entry ends and
     * reports each read to the progress model.
     */
    private void write(String path, InputStream inputStream, UpdateProgressModel updateProgressModel) throws IOException {
        File file = new File(path);
        if (!file.exists()) {
            if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
                throw new IOException("Could not create parent file for " + path);
            }
            if(!file.createNewFile()) {
                throw new IOException("Could not create file for " + path);
            }
        }

        FileOutputStream fout = new FileOutputStream(file);
        int total = 0;
        try {
            final byte buf[] = new byte[65536];
            int amount;
            while ((amount = inputStream.read(buf)) != -1) {
                total += amount;
                fout.write(buf, 0, amount);
                updateProgressModel.onProcessedBytes(amount);
            }
            fout.flush();
        } finally {
            fout.close();
        }
        logger.trace("wrote {} bytes to {}", total, file.getAbsolutePath());
    }

}
