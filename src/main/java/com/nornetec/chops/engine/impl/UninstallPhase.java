/*
 * Deletes installed DLC content for a set of keys: each DLC's folder and .manifest file under the
 * dlc directory, plus a .json state file one level up. actualRun first counts existing files so
 * each deletion can be reported as an index out of a total, then deletes them. Both passes check
 * the thread's interrupt flag and stop early with PREMATURE_EXIT. run records thrown failures,
 * releases the keys' locks in a finally block and reports a single final state; a failed delete
 * marks the run FAILED without throwing.
 */
package com.nornetec.chops.engine.impl;

import com.nornetec.chops.engine.UninstallCallback;
import com.nornetec.chops.enginemodel.DiscoveryResult;
import com.nornetec.chops.model.ChopsDlcManifest;
import com.nornetec.chops.model.DisembodiedChunk;
import com.nornetec.chops.values.ChopsDlcKey;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UninstallPhase implements Runnable {

    /**
     * Process-wide timestamp set when the class loads and replaceable through setStartTime; shared
     * by all instances.
     */
    private static volatile long START_TIME = System.currentTimeMillis();

    private static final Logger logger = LoggerFactory.getLogger(UninstallPhase.class);
    /**
     * Set when any delete fails; it turns a normal finish into FAILED and stops the loop before
     * the next DLC.
     */
    private boolean failed;
    private volatile Throwable finalException;
    private volatile UninstallCallback.UninstallState finalState;
    private final DiscoveryResult discoveryResult;
    private UninstallCallback callback;
    private ImmutableCollection<ChopsDlcKey> dlcsToUninstall;
    private final ChopsDlcManifest<DisembodiedChunk> mainDlcToUninstall;
    private File dlcContentDirectory;


    public UninstallPhase(DiscoveryResult discoveryResult, ImmutableCollection<ChopsDlcKey> dlcsToUninstall,
                          UninstallCallback callback, File dlcBaseDirectory) {
        this.discoveryResult = discoveryResult;
        this.callback = callback;
        this.dlcsToUninstall = dlcsToUninstall;
        // The first key in iteration order names the main DLC; an empty collection makes next()
        // throw.
        this.mainDlcToUninstall = discoveryResult.getManifest(dlcsToUninstall.iterator().next());
        // Content lives in base/dlc, while the .json state files are looked up in base itself.
        this.dlcContentDirectory = new File(dlcBaseDirectory, "dlc");
    }


    @Override
    public void run() {
        try {
            actualRun();
        } catch (Throwable t) {
            logger.error("Update failed", t);
            setError(UninstallCallback.UninstallState.FAILED, t);
        } finally {
            LockingUtil.globalChopsUnlock(LockingUtil.getLocksForDlcKeys(dlcsToUninstall));
        }
        try {
            if (finalState == null) {
                // finalState may already hold PREMATURE_EXIT or FAILED from setError; otherwise
                // the failed flag decides between FAILED and COMPLETED.
                finalState = failed ? UninstallCallback.UninstallState.FAILED : UninstallCallback.UninstallState.COMPLETED;

            }
            callback.onStateChange(dlcsToUninstall, finalState);

        } catch (Throwable t) {
            logger.error("Final callbacks failed", t);
        }
    }

    /**
     * The first failure wins: later calls keep the stored state and exception.
     */
    public synchronized void setError(UninstallCallback.UninstallState state, Throwable t) {
        Preconditions.checkArgument(state != UninstallCallback.UninstallState.COMPLETED);
        Preconditions.checkArgument(t != null);
        Preconditions.checkArgument(state != null);
        Preconditions.checkState(finalState != UninstallCallback.UninstallState.COMPLETED);
        if (finalState == null) {
            finalState = state;
        }
        if (finalException == null) {
            finalException = t;
        }
    }

    private void actualRun() {
        logger.info("uninstalling {}", mainDlcToUninstall.getDlcName());
        callback.onStateChange(dlcsToUninstall, UninstallCallback.UninstallState.ANALYZING_INSTALLATION);
        int count = 0;

        ImmutableList<ChopsDlcManifest<DisembodiedChunk>> manifests = discoveryResult.getManifestsForKeysAsList(dlcsToUninstall);
        //Count the files first
        for (ChopsDlcManifest<DisembodiedChunk> dlcToUninstall : manifests) {
            File dlcFolder = new File(dlcContentDirectory, dlcToUninstall.getDlcName());
            File dlcManifest = new File(dlcContentDirectory, dlcToUninstall.getDlcName() + ".manifest");
            // Directories count as well as files: a folder holding two files adds 3, and an
            // existing manifest adds 1 more.
            count += countFiles(dlcFolder);
            if (isShutdown()) {
                prematureExit();
                return;
            }
            count += (dlcManifest.exists() ? 1 : 0);
        }

        for (ChopsDlcManifest<DisembodiedChunk> dlcToUninstall : manifests) {
            File dlcFolder = new File(dlcContentDirectory, dlcToUninstall.getDlcName());
            File dlcManifest = new File(dlcContentDirectory, dlcToUninstall.getDlcName() + ".manifest");
            recursiveDelete(dlcFolder, 0, count);
            //Try to remove dlc data json, but that's not critical
            final File dlcState = new File(dlcContentDirectory.getParentFile(), dlcToUninstall.getDlcName() + ".json");
            if (dlcState.exists()) {
                if (!dlcState.delete()) {
                    //Not critical
                }
            }

            if (isShutdown()) {
                prematureExit();
                return;
            }
            if (dlcManifest.exists()) {
                // The manifest is reported with index count - 1, as the last item of the total.
                recursiveDelete(dlcManifest, count - 1, count);
            }
            if (failed) {
                return;
            }
        }

    }

    /**
     * isInterrupted reads the flag without clearing it, so it stays set for the caller.
     */
    private boolean isShutdown() {
        return Thread.currentThread().isInterrupted();
    }

    private void prematureExit() {
        finalState = UninstallCallback.UninstallState.PREMATURE_EXIT;
    }

    /**
     * Returns 1 for f plus all its descendants, or 0 if f is missing or the thread is interrupted;
     * a null result from listFiles counts as having no children.
     */
    private int countFiles(File f) {

        int count = 0;
        if (!isShutdown() && f.exists()) {
            count = 1;
            if (f.isDirectory()) {
                final File[] files = f.listFiles();
                if (files != null) {
                    for (File ff : files) {
                        count += countFiles(ff);
                    }
                }
            }
        }
        return count;
    }

    /**
     * Deletes children before their directory so the directory is empty when its own delete runs.
     * The index grows by one for every existing entry, whether or not its delete succeeded: a
     * folder holding a and b, starting at 0, reports a=0, b=1, folder=2 and returns 3.
     */
    private int recursiveDelete(File f, int index, int count) {
        if (isShutdown()) {
            return 0;
        }
        if (f.exists()) {
            if (f.isDirectory()) {
                final File[] files = f.listFiles();
                if (files != null) {
                    for (File ff : files) {
                        index = recursiveDelete(ff, index, count);
                    }
                }
            }
            if (f.delete()) {
                callback.onProgress(dlcsToUninstall, f.getPath(), index, count);
            } else {
                failed = true;
                callback.onError(dlcsToUninstall, f.getPath(), index, count, UninstallCallback.UninstallError.COULD_NOT_DELETE);
            }
            index++;
        }
        return index;
    }

    public static void setStartTime(long startTime) {
        START_TIME = startTime;
    }

    public static long getStartTime() {
        return START_TIME;
    }
}
