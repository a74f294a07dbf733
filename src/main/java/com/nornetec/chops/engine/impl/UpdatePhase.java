/*
 * Runs one update of a group of DLCs from start to end. It fetches fresh manifests and checks that
 * their paths stay inside the dlc directory. It then works out which chunks are already on disk,
 * either saved as downloaded in the update state or found in installed files, and which must be
 * fetched. Each chunk becomes an operation that copies local data or downloads remote data.
 * Operations that write the same file blocks are linked as dependencies, sorted topologically,
 * pruned to top-level entries and run on a thread pool. After that, files are trimmed and renamed,
 * files not in any manifest are deleted, and completion is saved. Errors from any thread go
 * through setError, and run reports the first recorded state to the callback only after the locks
 * are released.
 */
package com.nornetec.chops.engine.impl;

import com.nornetec.chops.engine.UpdateCallback;
import com.nornetec.chops.engine.UpdateCallback.UpdateState;
import com.nornetec.chops.enginemodel.DiscoveryResult;
import com.nornetec.chops.model.AbstractChunk;
import com.nornetec.chops.model.ChopsDlcManifest;
import com.nornetec.chops.model.ChopsFile;
import com.nornetec.chops.model.Chunk;
import com.nornetec.chops.model.DisembodiedChunk;
import com.nornetec.chops.model.FileSystemChunk;
import com.nornetec.chops.progress.CombinedProgress;
import com.nornetec.chops.progress.Progress;
import com.nornetec.chops.progress.UpdateProgressModel;
import com.nornetec.chops.service.ChopsServiceConfig;
import com.nornetec.chops.service.ChunkHashService;
import com.nornetec.chops.service.ManifestFetcherService;
import com.nornetec.chops.service.UpdateStateService;
import com.nornetec.chops.types.ChopsEnvironment;
import com.nornetec.chops.values.ChopsDlcKey;
import com.nornetec.chops.values.ChunkHash;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;
import com.google.common.collect.Sets.SetView;
import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runnable for a single update of the keys in dlcs; meant to run once, because finalState is only
 * ever set when null and is never reset, while statistics and progress models are replaced
 * whenever actualRun starts.
 */
public class UpdatePhase implements Runnable {
	// values below 1 disable injection; a positive value fails the update after that many successful operations
	public static volatile AtomicInteger injectTestErrorAtOp = new AtomicInteger(-1);
	private static final Logger logger = LoggerFactory.getLogger(UpdatePhase.class);
	private final UpdateStateService updateStateService;
	private final ManifestFetcherService manifestFetcherService;
	private final ChunkHashService chunkHashService;

	private final UpdateCallback callback;
	private final ImmutableCollection<ChopsDlcKey> dlcs;
	/**
	 * Starts as the discovery result's manifests for dlcs, so the first log line in run has names;
	 * downloadCompleteDlcManifests then replaces it with freshly fetched ones in dlcs order. Index
	 * 0 is the main manifest used for logging.
	 */
	private ImmutableList<ChopsDlcManifest<DisembodiedChunk>> dlcManifests;
	/**
	 * Root holding one subfolder per DLC, named by its dlc name; every manifest path must resolve
	 * inside it.
	 */
	private final File dlcDirectory;
	private final ChopsServiceConfig config;
	private final ChopsEnvironment environment;
	private final boolean recheckIntegrity;

	/**
	 * Null until setError or the end of run assigns it; the first writer wins, so the earliest
	 * failure is the one reported.
	 */
	private volatile UpdateState finalState;
	private volatile Throwable finalException;

	/**
	 * Time of the last progress callback; reportSpeed compares against it to throttle reports.
	 */
	private volatile long lastSpeedReportNanos = 0L;

	/**
	 * Built in actualRun once totals are known and handed to each remote operation, so it must
	 * exist before operations are created.
	 */
	private UpdateProgressModel downloadUpdateModel;
	private UpdateProgressModel installUpdateModel;

	private UpdatePhaseStatistics statistics;

	/**
	 * Counters filled in as actualRun progresses; fields are volatile or atomic so another thread
	 * can read them through getStatistics while the update runs, and the two atomic counters are
	 * bumped while operations are built.
	 */
	public static class UpdatePhaseStatistics {
		public volatile int previouslyDownloadedChunks;
		public volatile int installationChunks;
		public volatile int installedChunks;
		public volatile long downloadSizeBytes;
		public volatile long installSizeBytes;
		/**
		 * Number of operations built before sorting and pruning.
		 */
		public volatile int streamingOperationsBeforePruning;

		public volatile int dependantUpdateOperations;
		public volatile int sortedUpdateOperations;
		public volatile int updateOperationThreads;

		public final AtomicInteger localUpdateOperations = new AtomicInteger(0);
		public final AtomicInteger remoteUpdateOperations = new AtomicInteger(0);

		public volatile int successfulUpdateOperations;
		public volatile int failedUpdateOperations;

		@Override
		public String toString() {
			return "UpdatePhaseStatistics{" +
					"previouslyDownloadedChunks=" + previouslyDownloadedChunks +
					", installationChunks=" + installationChunks +
					", installedChunks=" + installedChunks +
					", downloadSizeBytes=" + downloadSizeBytes +
					", installSizeBytes=" + installSizeBytes +
					", streamingOperationsBeforePruning=" + streamingOperationsBeforePruning +
					", dependantUpdateOperations=" + dependantUpdateOperations +
					", sortedUpdateOperations=" + sortedUpdateOperations +
					", updateOperationThreads=" + updateOperationThreads +
					", localUpdateOperations=" + localUpdateOperations.get() +
					", remoteUpdateOperations=" + remoteUpdateOperations.get() +
					", successfulUpdateOperations=" + successfulUpdateOperations +
					", failedUpdateOperations=" + failedUpdateOperations +
					'}';
		}
	}

	/**
	 * Only dlcToDownload, updateCallback and discoveryResult are null-checked; updateStateService
	 * is also dereferenced here to find the update root.
	 */
	public UpdatePhase(ChopsEnvironment environment,
					   ChopsServiceConfig config,
					   UpdateStateService updateStateService,
					   ManifestFetcherService manifestFetcherService,
					   ChunkHashService chunkHashService,
					   UpdateCallback updateCallback,
					   ImmutableCollection<ChopsDlcKey> dlcToDownload,
					   DiscoveryResult discoveryResult,
					   boolean recheckIntegrity) {
		Preconditions.checkNotNull(dlcToDownload);
		Preconditions.checkNotNull(updateCallback);
		Preconditions.checkNotNull(discoveryResult);
		this.updateStateService = updateStateService;
		this.manifestFetcherService = manifestFetcherService;
		this.chunkHashService = chunkHashService;
		this.callback = updateCallback;
		this.dlcs = dlcToDownload;
		this.dlcManifests = discoveryResult.getManifestsForKeysAsList(dlcs);
		// All DLC folders live under the update state service's root in a folder named dlc.
		this.dlcDirectory = new File(updateStateService.getUpdateFileRootPath(), "dlc");
		this.config = config;
		this.environment = environment;
		this.recheckIntegrity = recheckIntegrity;
	}

	/**
	 * UpdateRunnable, check for installation, fetch chops files
	 */
	@Override
	public void run() {
		logger.trace("updating to {}", new NamePrinter(dlcManifests));
		try {
			actualRun(recheckIntegrity);
		} catch (InterruptedException t) {
			logger.trace("update interrupted");
			setError(UpdateState.CANCELLED, t);
		} catch (Throwable t) {
			logger.warn("update failed", t);
			setError(UpdateState.UPDATE_NOT_POSSIBLE, t);
		} finally {
			// In finally so the locks for dlcs are released on success, failure and cancellation
			// alike, and before the callbacks run.
			LockingUtil.globalChopsUnlock(LockingUtil.getLocksForDlcKeys(dlcs));
		}

		try {
			// set the final state and notify the requester on the state
			if (finalState == null) {
				// No error was recorded, so the update is treated as finished.
				finalState = UpdateState.COMPLETED;
			}
			// The state change always comes first; onUpdateFailed follows with the first recorded
			// exception for any state other than COMPLETED.
			callback.onStateChange(dlcs, finalState);

			if (finalState != UpdateState.COMPLETED) {
				callback.onUpdateFailed(dlcs, finalException);
			}
		} catch (Throwable t) {
			logger.error("Final callbacks failed", t);
		}
	}

	/**
	 * Records a failure without overwriting an earlier one: state and exception are each set only
	 * while still null. It is synchronized because worker threads in installStreamUpdateOperations
	 * call it concurrently. It rejects COMPLETED, null arguments and any call after run has set
	 * COMPLETED.
	 */
	public synchronized void setError(UpdateState state, Throwable t) {
		Preconditions.checkArgument(state != UpdateState.COMPLETED);
		Preconditions.checkArgument(t != null);
		Preconditions.checkArgument(state != null);
		Preconditions.checkState(finalState != UpdateState.COMPLETED);
		if (finalState == null) {
			finalState = state;
		}
		if (finalException == null) {
			finalException = t;
		}
	}

	/**
	 * Runs the analysis and install pipeline in a fixed order: the progress models must exist
	 * before operations are built, blocks are reserved before dependencies are analyzed, and
	 * sorting must come before pruning. Completion is persisted only when every earlier step
	 * returns without throwing.
	 */
	private void actualRun(boolean recheckIntegrity) throws IOException, InterruptedException {
		initialChecks();

		callback.onStateChange(dlcs, UpdateState.ANALYZING_UPDATE_JOBS);
		statistics = new UpdatePhaseStatistics();
		// whatWeHave collects chunks with a known file location, and whatWeNeed collects every
		// chunk named by the manifests.
		Set<FileSystemChunk> whatWeHave = new HashSet<>();
		Set<DisembodiedChunk> whatWeNeed = new HashSet<>();

		logger.trace("loading update state model for {}", getMainDlcManifest().getDlcName());
		UpdateStateModel updateStateModel = updateStateService.getUpdateState(getMainDlcManifest().getKey());
		logger.trace("filling in previously downloaded chunks for {}", getMainDlcManifest().getDlcName());
		// Also rewrites and saves the update state so that it lists only the downloaded chunks
		// that were kept.
		fillPreviouslyDownloadedData(recheckIntegrity, whatWeHave, updateStateModel);
		statistics.previouslyDownloadedChunks = whatWeHave.size();
		logger.trace(".......previously downloaded {} chunks", whatWeHave.size());

		logger.trace("filling in planned install chunks for {}", getMainDlcManifest().getDlcName());
		fillPlannedInstallChunks(whatWeNeed);
		statistics.installationChunks = whatWeNeed.size();
		logger.trace(".......plan is to install {} chunks", whatWeNeed.size());

		logger.trace("filling in previously installed chunks for {}", getMainDlcManifest().getDlcName());
		fillInstalledChunks(recheckIntegrity, whatWeHave);
		// Counts only what fillInstalledChunks added; for example 10 downloaded chunks growing to
		// 25 gives 15 installed.
		statistics.installedChunks = whatWeHave.size() - statistics.previouslyDownloadedChunks;
		logger.trace(".......previously downloaded or installed {} chunks, {} chunks needed to complete install ", whatWeHave.size(), whatWeNeed.size());
		// Live Guava view of needed chunks not in whatWeHave; membership comes from
		// whatWeHave.contains, so it follows how the chunk classes define equality.
		SetView<DisembodiedChunk> whatWeDownload = Sets.difference(whatWeNeed, whatWeHave);

		logger.trace("calculating total download/install sizes for {}", getMainDlcManifest().getDlcName());
		long actualDownloadBytes = 0;
		long actualInstallBytes = 0;
		long totalDownloadBytes = 0;
		long totalInstallBytes = 0;

		// Download bytes use compressed lengths and install bytes use uncompressed lengths.
		for (DisembodiedChunk chunk : whatWeDownload) {
			actualDownloadBytes += chunk.getCompressedLength();
			actualInstallBytes += chunk.getLength();
		}

		for (FileSystemChunk chunk : whatWeHave) {
			actualInstallBytes += chunk.getLength();
		}

		// Totals cover every chunk of every file in every manifest, counting a chunk again each
		// time it repeats.
		for (ChopsDlcManifest<DisembodiedChunk> dlcManifest : dlcManifests) {
			for (ChopsFile<DisembodiedChunk> disembodiedChunkChopsFile : dlcManifest.getChopsFiles()) {
				for (DisembodiedChunk chunk : disembodiedChunkChopsFile.getChunks()) {
					totalDownloadBytes += chunk.getCompressedLength();
					totalInstallBytes += chunk.getLength();
				}
			}
		}
		statistics.downloadSizeBytes = actualDownloadBytes;
		statistics.installSizeBytes = actualInstallBytes;
		logger.trace(".......actual download plan {} KB, install plan {} KB", actualDownloadBytes / 1024, actualInstallBytes / 1024);
		logger.trace(".......total  download plan {} KB, install plan {} KB", totalDownloadBytes / 1024, totalInstallBytes / 1024);

		// Each model routes its samples to reportSpeed, which combines both models into one
		// progress report.
		downloadUpdateModel = new UpdateProgressModel(totalDownloadBytes) {
			@Override
			protected void onSample() {
				reportSpeed();
			}
		};
		installUpdateModel = new UpdateProgressModel(totalInstallBytes) {
			@Override
			protected void onSample() {
				reportSpeed();
			}
		};

		// Pre-credits work already done so progress starts at the right point; for example, a 1000
		// KB total with 300 KB still to fetch starts the download model at 700 KB.
		downloadUpdateModel.onProcessedBytes(totalDownloadBytes - actualDownloadBytes);
		installUpdateModel.onProcessedBytes(totalInstallBytes - actualInstallBytes);

		logger.trace("creating streaming update operations for {}", getMainDlcManifest().getDlcName());
		List<UpdateOperation> updateOperations = fillStreamingUpdateOperations(whatWeHave, whatWeDownload);
		statistics.streamingOperationsBeforePruning = updateOperations.size();
		logger.trace(".......installation plan takes {} update operations", updateOperations.size());

		logger.trace("creating file block reservation map for update operations in {}", getMainDlcManifest().getDlcName());
		// Each operation records in the shared map the blocks it writes; any block claimed by more
		// than one operation makes all its claimants dependant.
		Map<String, List<UpdateOperation>[]> blockReservationMap = createBlockReservationMap(updateOperations);
		Set<UpdateOperation> dependantUpdateOperations = analyzeDependantReservations(blockReservationMap);
		statistics.dependantUpdateOperations = dependantUpdateOperations.size();
		logger.trace(".......block analysis spotted {} dependant update operations", dependantUpdateOperations.size());

		logger.trace("processing block dependency analysis result for {}", getMainDlcManifest().getDlcName());
		// Only the operations sharing blocks are compared, pair by pair, to add dependency edges.
		processDependencies(dependantUpdateOperations);
		logger.trace(".......dependency marking completed", dependantUpdateOperations.size());
		checkInterrupted();

		logger.trace("sorting update operations for {}", getMainDlcManifest().getDlcName());
		// sortUpdateOperations empties updateOperations as it goes, since getUnmarkedOp removes
		// marked entries, so that list must not be used again afterwards.
		List<UpdateOperation> sortedUpdateOperations = sortUpdateOperations(updateOperations);
		statistics.sortedUpdateOperations = sortedUpdateOperations.size();
		logger.trace("pruning update operations for {}", getMainDlcManifest().getDlcName());
		// An operation is kept unless another operation in the list depends on it; workers run
		// dependencies recursively before the operation itself.
		List<UpdateOperation> updateOperationThreads = pruneSortedOperations(sortedUpdateOperations);
		statistics.updateOperationThreads = updateOperationThreads.size();

		callback.onStateChange(dlcs, UpdateState.DOWNLOADING_AND_UPDATING);
		logger.trace("running update operations for {}", getMainDlcManifest().getDlcName());
		installStreamUpdateOperations(updateStateModel, updateOperationThreads);

		logger.trace("checking final installation for {}", getMainDlcManifest().getDlcName());
		// Trims and renames every manifest file before old files are removed.
		checkInstallation(recheckIntegrity);

		callback.onStateChange(dlcs, UpdateState.REMOVING_OLD_FILES);
		logger.trace("removing legacy files for {}", getMainDlcManifest().getDlcName());
		removeLegacyFiles();

		// Completion and the new local manifests are saved only after every step above has
		// succeeded.
		updateStateModel.setState(UpdateState.COMPLETED);
		updateStateService.setUpdateState(updateStateModel);
		for (ChopsDlcManifest<DisembodiedChunk> dlcManifest : dlcManifests) {
			updateStateService.setLocalManifest(dlcManifest);
		}
		logger.trace("completed {}", getMainDlcManifest().getDlcName());
	}

	/**
	 * A NO_NET environment throws a RuntimeException, which run reports as UPDATE_NOT_POSSIBLE.
	 */
	private void initialChecks() throws InterruptedException {
		if (environment == ChopsEnvironment.NO_NET) {
			throw new RuntimeException("environment denies network updates, refusing to run update.");
		}

		logger.trace("initializing update for {}", dlcs);
		callback.onStateChange(dlcs, UpdateState.ANALYZING_INSTALLATION);
		downloadCompleteDlcManifests();
		checkInterrupted();
		logger.trace("verified {} for install totaling {} with chained dlcs", getMainDlc(), dlcManifests.size());
	}

	/**
	 * Replaces dlcManifests with manifests fetched for each key in dlcs order. The first missing
	 * manifest fails the whole update, and every manifest passes checkManifestPaths before it is
	 * added.
	 */
	private void downloadCompleteDlcManifests() {
		ImmutableList.Builder<ChopsDlcManifest<DisembodiedChunk>> builder = ImmutableList.builder();
		for (ChopsDlcKey key : dlcs) {
			logger.info("Downloading dlc manifest {}", key);
			ChopsDlcManifest<DisembodiedChunk> manifest = manifestFetcherService.findManifest(key);
			if (manifest != null) {
				checkManifestPaths(manifest);
				builder.add(manifest);
			} else {
				String message = "could not find required dlc manifest " + key + "from repo";
				throw new RuntimeException(message);
			}
		}
		dlcManifests = builder.build();
	}

	/**
	 * The DLC name must resolve inside dlcDirectory, and each file path inside that DLC's folder.
	 * Canonical paths remove the ".." steps, so a file path such as "../other/x" resolves outside
	 * and fails. Any IOException while resolving is rethrown unchecked with the manifest key.
	 */
	private void checkManifestPaths(ChopsDlcManifest<DisembodiedChunk> manifest) {
		try {
			File dlcDir = new File(dlcDirectory, manifest.getDlcName());
			checkInsideDirectory(dlcDirectory, dlcDir, manifest.getDlcName());
			for (ChopsFile<DisembodiedChunk> file : manifest.getChopsFiles()) {
				checkInsideDirectory(dlcDir, new File(dlcDir, file.getPath()), file.getPath());
			}
		} catch (IOException e) {
			throw new RuntimeException("unable to resolve paths of dlc manifest " + manifest.getKey(), e);
		}
	}

	private static void checkInsideDirectory(File base, File target, String name) throws IOException {
		String basePath = base.getCanonicalPath();
		// The trailing separator stops a sibling such as "dlcX" from matching base "dlc", and it
		// rejects a target equal to the base, so a DLC name of "." is refused.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!target.getCanonicalPath().startsWith(prefix)) {
			throw new RuntimeException("dlc manifest path " + name + " points outside of " + basePath);
		}
	}

	/**
	 * Tests every ordered pair, including an operation against itself, which is quadratic in the
	 * number of dependant operations; any exception from dependsOn aborts the update.
	 */
	private void processDependencies(Set<UpdateOperation> dependantUpdateOperations) {
		for (UpdateOperation x : dependantUpdateOperations) {
			for (UpdateOperation y : dependantUpdateOperations) {
				try {
					if (x.dependsOn(y)) {
						x.addDependency(y);
					}
				} catch (Exception e) {
					throw new RuntimeException("unable to get canonical names for files, unable to update", e);
				}
			}
		}
	}

	/**
	 * Logs the plan as a tree, adding three spaces of indent for each level of dependency.
	 */
	private void printUpdatePlan(List<UpdateOperation> updateOperationThreads, String level) {
		for (UpdateOperation sortedUpdateOperation : updateOperationThreads) {
			logger.trace("update plan: {} - {}", level, sortedUpdateOperation);
			printUpdatePlan(sortedUpdateOperation.getDependencies(), level + "   ");
		}
	}

	/**
	 * Collects every operation that shares a block with at least one other operation; null entries
	 * are blocks that nobody reserved, and lists of two or more qualify.
	 */
	private Set<UpdateOperation> analyzeDependantReservations(Map<String, List<UpdateOperation>[]> blockReservationMap) {
		Set<UpdateOperation> overTwoOperations = new HashSet<>();

		for (List<UpdateOperation>[] lists : blockReservationMap.values()) {
			for (List<UpdateOperation> list : lists) {
				if (list != null && list.size() > 1) {
					overTwoOperations.addAll(list);
				}
			}
		}
		return overTwoOperations;
	}

	private Map<String, List<UpdateOperation>[]> createBlockReservationMap(List<UpdateOperation> updateOperations) throws IOException {
		Map<String, List<UpdateOperation>[]> reservationMap = new HashMap<>();
		for (UpdateOperation updateOperation : updateOperations) {
			updateOperation.reserveBlocks(reservationMap);
		}
		return reservationMap;
	}

	/**
	 * Collects every chunk of every file in every manifest, whether or not it is already on disk.
	 */
	private void fillPlannedInstallChunks(Set<DisembodiedChunk> whatWeNeed) {
		for (ChopsDlcManifest<DisembodiedChunk> dlcManifest : dlcManifests) {
			for (ChopsFile<DisembodiedChunk> chopsFile : dlcManifest.getChopsFiles()) {
				whatWeNeed.addAll(chopsFile.getChunks());
			}
		}
	}

	/**
	 * Called from sampling in both progress models, possibly on worker threads. It reports at most
	 * once per 1,000,000,000 ns (one second) measured from the last report, and it combines both
	 * models with a 0.9f factor.
	 */
	private void reportSpeed() {
		long now = System.nanoTime();
		if (now - lastSpeedReportNanos > 1000000000L) {
			lastSpeedReportNanos = now;
			Progress progress = new CombinedProgress(downloadUpdateModel.getReadySample(),
					installUpdateModel.getReadySample(), 0.9f);
			callback.onUpdateProgress(dlcs, progress);
		}
	}

	/**
	 * Walks from the end, so dependants, which the sort places after their dependencies, are seen
	 * first; an operation is dropped once a later one has listed it as a dependency. Example:
	 * sorted [A, B] with B depending on A keeps B, adds A to the set, then skips A, giving [B].
	 * Inserting at index 0 keeps the original order.
	 */
	private List<UpdateOperation> pruneSortedOperations(List<UpdateOperation> sortedUpdateOperations) {
		List<UpdateOperation> prunedOperations = new ArrayList<>();
		Set<UpdateOperation> dependenciesSet = new HashSet<>();
		for (int i = sortedUpdateOperations.size() - 1; i >= 0; i--) {
			UpdateOperation sortedUpdateOperation = sortedUpdateOperations.get(i);
			if (!dependenciesSet.contains(sortedUpdateOperation)) {
				prunedOperations.add(0, sortedUpdateOperation);
			}
			dependenciesSet.addAll(sortedUpdateOperation.getDependencies());
		}
		return prunedOperations;
	}

	/**
	 * For each manifest, scans subfolders of dlcDirectory named after that DLC and deletes every
	 * regular file whose canonical path is not a manifest file. A file already gone counts as
	 * deleted. An IOException ends the cleanup with a log entry but does not fail the update.
	 */
	private void removeLegacyFiles() {
		try {
			for (ChopsDlcManifest<DisembodiedChunk> dlcManifest : dlcManifests) {
				File[] filesInDlcDirectory = dlcDirectory.listFiles();
				if (filesInDlcDirectory != null) {
					// This loop variable shadows the field: here dlcDirectory is one DLC
					// subfolder, not the root.
					for (File dlcDirectory : filesInDlcDirectory) {
						if (dlcDirectory.isDirectory() && isInDownloadSet(dlcDirectory, dlcManifest)) {
							Map<String, ChopsFile<DisembodiedChunk>> filesInDlc = flattenFileList(dlcDirectory, dlcManifest);
							List<File> filesOnDisk = flattenFileSystem(dlcDirectory, null);
							List<String> pathsOnDisk = flattenFileList(filesOnDisk);
							for (String pathOnDisk : pathsOnDisk) {
								if (!filesInDlc.containsKey(pathOnDisk)) {
									File actualFile = new File(pathOnDisk);
									if (!actualFile.exists() || actualFile.delete()) {
										callback.onLegacyFileDeleteSucceeded(dlcs, actualFile);
									} else {
										callback.onLegacyFileDeleteFailed(dlcs, actualFile);
									}
								}
							}
						}
					}
				}
			}
		} catch (IOException e) {
			logger.error("failed to delete legacy files", e);
		}
	}

	/**
	 * Each manifest file is trimmed and renamed; a failed rename throws out of
	 * setFileLengthAndName and fails the update.
	 */
	private void checkInstallation(boolean recheckIntegrity) {
		for (ChopsDlcManifest<DisembodiedChunk> dlcManifest : dlcManifests) {
			if (!dlcManifest.getChopsFiles().isEmpty()) {
				for (ChopsFile<? extends Chunk> file : dlcManifest.getChopsFiles()) {
					File dlcDir = new File(dlcDirectory, dlcManifest.getDlcName());
					File dlcFile = new File(dlcDir, file.getPath());
					setFileLengthAndName(dlcFile, file);
				}
			}
		}
	}

	/**
	 * Saves the update state first, then submits each top-level operation to a pool of 10 threads.
	 * Each task runs its dependency tree depth-first and then the operation itself. Once any
	 * failure has been counted, tasks that have not started yet skip their work, so the counts
	 * below reveal an incomplete install.
	 */
	private void installStreamUpdateOperations(UpdateStateModel updateStateModel, final List<UpdateOperation> sortedAndPrunedUpdateOperations) {

		updateStateService.setUpdateState(updateStateModel);

		final AtomicInteger successCount = new AtomicInteger();
		final AtomicInteger failureCount = new AtomicInteger();
		ExecutorService updateExecutors = Executors.newFixedThreadPool(10);
		try {
			for (final UpdateOperation op : sortedAndPrunedUpdateOperations) {
				updateExecutors.execute(new Runnable() {
					@Override
					public void run() {
						try {
							// Checked only when a task starts; an operation already running is not
							// stopped.
							if (failureCount.get() <= 0) {
								run(op);
								int myCount = successCount.incrementAndGet();
								if (injectTestErrorAtOp.compareAndSet(myCount, 0)) {
									throw new RuntimeException("injected error");
								}
							}
						} catch (Throwable t) {
							failureCount.incrementAndGet();
							// Cancellation is recognized only through an InterruptedException
							// cause; anything else counts as a hard failure.
							if (t.getCause() instanceof InterruptedException) {
								logger.error("Update operation cancelled", t);
								setError(UpdateState.CANCELLED, t);
							} else {
								logger.error("Update operation failed", t);
								setError(UpdateState.UPDATE_NOT_POSSIBLE, t);
							}
						}
					}

					// Runs dependencies depth-first before the operation. It keeps no record of
					// what already ran, so an operation reachable through two paths runs once per
					// path.
					private void run(UpdateOperation op) {
						for (UpdateOperation dep : op.getDependencies()) {
							run(dep);
						}
						op.run();
					}
				});
			}
		} finally {
			// shutdown lets queued tasks finish, and the 1000-day wait is effectively unbounded.
			// If this thread is interrupted, shutdownNow interrupts the workers, waits up to 20
			// seconds, then records CANCELLED and counts a failure so the check below throws.
			updateExecutors.shutdown();
			try {
				updateExecutors.awaitTermination(1000, TimeUnit.DAYS);
			} catch (InterruptedException e) {
				logger.error("interrupted while waiting for termination (cancel)");
				updateExecutors.shutdownNow();
				try {
					updateExecutors.awaitTermination(20, TimeUnit.SECONDS);
				} catch (InterruptedException e1) {
					logger.error("interrupted again while waiting for fast termination (cancel)");
				}
				setError(UpdateState.CANCELLED, e);
				failureCount.incrementAndGet();
			}
		}

		statistics.failedUpdateOperations = failureCount.get();
		statistics.successfulUpdateOperations = successCount.get();
		// Tasks that were skipped raise neither count, so they show as a shortfall. Example: with
		// 5 operations, one success, one failure and three skipped give 1 failure and 1 of 5
		// successes, so the method throws.
		if (failureCount.get() > 0 || successCount.get() != sortedAndPrunedUpdateOperations.size()) {
			throw new IllegalStateException("Installation failed. operations: "
					+ "failureCount:" + failureCount.get() +
					", successCount/total:" + successCount.get() + "/" + sortedAndPrunedUpdateOperations.size());
		}
	}

	/**
	 * Depth-first topological sort using the NONE, TEMPORARY and PERMANENT marks; each operation
	 * is appended after its dependencies.
	 */
	private List<UpdateOperation> sortUpdateOperations(List<UpdateOperation> updateOperations) throws IOException {
		List<UpdateOperation> sortedUpdateOperations = new ArrayList<>();
		for (UpdateOperation n; (n = getUnmarkedOp(updateOperations)) != null; ) {
			if (!visit(n, sortedUpdateOperations)) {
				throw new IllegalStateException("update operations are cyclical, unable to untangle");
			}
		}
		return sortedUpdateOperations;
	}

	/**
	 * Returns false only when it reaches an operation still marked TEMPORARY, which means a cycle
	 * is on the current path.
	 */
	private boolean visit(UpdateOperation n, List<UpdateOperation> sortedUpdateOperations) throws IOException {
		if (n.getMark() == TopologicalSortMarker.TEMPORARY) {
			return false;
		}

		if (n.getMark() == TopologicalSortMarker.NONE) {
			n.setMark(TopologicalSortMarker.TEMPORARY);
			for (UpdateOperation dep : n.getDependencies()) {
				// Example: with A and B depending on each other, visiting A then B reaches A
				// again, so A becomes self-contained, B drops its edge to A, and A depends on B,
				// giving the order [B, A].
				if (!visit(dep, sortedUpdateOperations)) {
					// dependency loop: make the dependency self-contained and reverse the edge
					dep.createSelfContainedOperation();
					n.removeDependency(dep);
					dep.addDependency(n);
				}
			}
			// Appending after all dependencies gives post-order, so dependencies always come
			// earlier in the list.
			n.setMark(TopologicalSortMarker.PERMANENT);
			sortedUpdateOperations.add(n);
		}
		return true;
	}

	/**
	 * Returns the first unmarked operation and removes marked ones passed on the way, so repeated
	 * calls do not rescan finished entries; this changes the caller's list.
	 */
	private UpdateOperation getUnmarkedOp(List<UpdateOperation> updateOperations) {
		for (Iterator<UpdateOperation> iterator = updateOperations.iterator(); iterator.hasNext(); ) {
			UpdateOperation operation = iterator.next();
			if (operation.getMark() == TopologicalSortMarker.NONE) {
				return operation;
			}
			iterator.remove();
		}
		return null;
	}

	private List<UpdateOperation> fillStreamingUpdateOperations(Set<FileSystemChunk> whatWeHave, Set<DisembodiedChunk> remoteChunks)
			throws InterruptedException {
		logger.trace("creating map of all chunks");
		List<UpdateOperation> updateOperations = new ArrayList<>();

		// Guava's union iterates remote chunks first and then local ones, so when both carry the
		// same hash the local chunk overwrites the map entry and is copied rather than downloaded.
		Set<AbstractChunk> allChunks = Sets.union(remoteChunks, whatWeHave);
		Map<ChunkHash, AbstractChunk> chunks = new HashMap<>();
		for (AbstractChunk fsc : allChunks) {
			chunks.put(fsc.getHash(), fsc);
		}

		for (ChopsDlcManifest<DisembodiedChunk> dlcManifest : dlcManifests) {
			logger.trace("populating update operations for {}", dlcManifest.getDlcName());
			fillStreamingUpdateOperations(chunks, dlcManifest, dlcDirectory, updateOperations);
		}
		return updateOperations;
	}

	/**
	 * Walks each file's chunks with a running target offset. The first occurrence of a hash in
	 * this manifest creates an operation, and later occurrences add write targets to it. The hash
	 * map is local to this call, so a hash shared across DLCs gets one operation per DLC. Every
	 * manifest hash must be present in chunks, or chunk.getHash() throws NullPointerException.
	 */
	private void fillStreamingUpdateOperations(final Map<ChunkHash, AbstractChunk> chunks,
											   final ChopsDlcManifest<? extends Chunk> dlc,
											   final File dlcDirectory,
											   final List<UpdateOperation> updateOperations)
			throws InterruptedException {

		Map<ChunkHash, UpdateOperation> hashToUpdateOperation = new HashMap<>();
		logger.trace("processing {} files into streaming operations", dlc.getChopsFiles().size());
		for (ChopsFile<? extends Chunk> chopsFile : dlc.getChopsFiles()) {
			checkInterrupted();
			long targetOffset = 0;
			ImmutableList<? extends Chunk> chopsFileChunks = chopsFile.getChunks();
			// A file with no chunks still needs an operation so that it is created empty.
			if (chopsFileChunks.isEmpty()) { // special case, zero byte files
				updateOperations.add(new CreateEmptyFileUpdateOperation(dlcDirectory, dlc, chopsFile));
				continue;
			}
			for (Chunk remoteChunk : chopsFileChunks) {
				checkInterrupted();
				AbstractChunk chunk = chunks.get(remoteChunk.getHash());
				UpdateOperation existingFetch = hashToUpdateOperation.get(chunk.getHash());
				if (existingFetch == null) {
					boolean localSource = chunk instanceof FileSystemChunk;
					if (localSource) {
						FileSystemChunk localChunk = (FileSystemChunk) chunk;
						// If the chunk already sits at this file, offset and length, no operation
						// is created or remembered, so a later occurrence of the same hash is
						// checked afresh.
						if (!offsetAndPathAndLengthMatches(localChunk, remoteChunk, dlc.getKey(), chopsFile, targetOffset)) {
							// we have the chunk locally, but not at its target location
							existingFetch = new UpdateOperationImpl(dlcDirectory, dlc, localChunk);
							statistics.localUpdateOperations.incrementAndGet();
						}
					} else {
						existingFetch = new RemoteUpdateOperationImpl(config, chunk.getLength(), dlcDirectory, dlc,
								downloadUpdateModel, installUpdateModel);
						statistics.remoteUpdateOperations.incrementAndGet();
					}
					if (existingFetch != null) {
						updateOperations.add(existingFetch);
						hashToUpdateOperation.put(chunk.getHash(), existingFetch);
						existingFetch.addWriteTarget(chopsFile, chunk, targetOffset);
					}
				} else {
					// we are on the same update operation, and need to write
					// the chunk of data to a new location
					existingFetch.addWriteTarget(chopsFile, chunk, targetOffset);
				}
				// Offsets follow the manifest's chunk lengths; for example chunks of 4096, 4096
				// and 100 bytes land at 0, 4096 and 8192.
				targetOffset += remoteChunk.getLength();
			}
		}
	}

	/**
	 * Compares absolute paths without resolving them canonically, with the target built as
	 * dlcDirectory, the key's name and the file path, and requires the same start offset and
	 * length.
	 */
	private boolean offsetAndPathAndLengthMatches(FileSystemChunk localChunk, Chunk remoteChunk, ChopsDlcKey dlc, ChopsFile file, long offset) {
		File remoteChunkFile = new File(dlcDirectory, dlc.getName() + "/" + file.getPath());
		String localPath = localChunk.getFile().getAbsolutePath();
		String remotePath = remoteChunkFile.getAbsolutePath();
		return localPath.equals(remotePath) &&
				offset == localChunk.getStartOffset() &&
				remoteChunk.getLength() == localChunk.getLength();
	}

	/**
	 * With recheckIntegrity, the service fills the set from each manifest. Otherwise, the
	 * installed manifest is trusted without reading the disk, and its chunks are assumed to lie
	 * back to back in each file.
	 */
	private void fillInstalledChunks(boolean recheckIntegrity, Set<FileSystemChunk> whatWeHave) throws IOException {
		if (recheckIntegrity) {
			for (ChopsDlcManifest<DisembodiedChunk> dlcManifest : dlcManifests) {
				logger.trace("checking parts to download for {}", dlcManifest.getDlcName());
				updateStateService.fillChunkSets(whatWeHave, dlcManifest);
			}
		} else {
			for (ChopsDlcManifest<DisembodiedChunk> dlcManifest : dlcManifests) {
				ChopsDlcManifest<DisembodiedChunk> installedManifest =
						updateStateService.getInstalledManifest(dlcManifest.getDlcName());
				if (installedManifest != null) {
					File currentDlc = new File(dlcDirectory, installedManifest.getDlcName());
					for (ChopsFile<DisembodiedChunk> chopsFile : installedManifest.getChopsFiles()) {
						whatWeHave.addAll(getChunksInDlcDirectory(chopsFile, new File(currentDlc, chopsFile.getPath())));
					}
				}
			}
		}
	}

	/**
	 * Offsets are cumulative; chunks of 10 and 20 bytes map to offsets 0 and 10 in actualFile.
	 */
	private List<FileSystemChunk> getChunksInDlcDirectory(ChopsFile<DisembodiedChunk> chopsFile, File actualFile) {
		List<FileSystemChunk> fsChunks = new ArrayList<>();
		long offset = 0;
		logger.trace("chops file {} has {} chunks", chopsFile.getPath(), chopsFile.getChunks().size());
		for (DisembodiedChunk chunk : chopsFile.getChunks()) {
			fsChunks.add(new FileSystemChunk(actualFile, offset, chunk.getLength(), chunk.getHash()));
			offset += chunk.getLength();
		}
		return fsChunks;
	}

	/**
	 * Keeps only downloaded chunks whose file is readable and, with recheckIntegrity, whose hash
	 * matches. The state is then overwritten with the kept chunks and saved at once, so dropped
	 * chunks are forgotten even if the update later fails.
	 */
	private void fillPreviouslyDownloadedData(boolean recheckIntegrity, Set<FileSystemChunk> whatWeHave, UpdateStateModel updateStateModel) throws InterruptedException {
		logger.trace("checking already downloaded parts for {}", getMainDlcManifest().getDlcName());
		for (FileSystemChunk fsc : updateStateModel.getDownloadedChunks()) {
			checkInterrupted();
			if (fsc.getFile().canRead()) {
				if (recheckIntegrity && !verifyHashMatch(fsc)) {
					// The IOException here comes only from resolving the path for the log message,
					// and the chunk is dropped either way.
					try {
						logger.warn("file {} hash mismatch, downloading again", fsc.getFile().getCanonicalPath());
					} catch (IOException e) {
					}

				} else {
					whatWeHave.add(fsc);
				}
			}
		}
		updateStateModel.setDownloadedChunks(whatWeHave);
		updateStateService.setUpdateState(updateStateModel);
	}

	/**
	 * Sums uncompressed lengths of the chunks in the given view.
	 */
	private long getUncompressedDownloadSize(SetView<DisembodiedChunk> whatWeDownload) {
		long totalDownloadSize = 0;
		for (DisembodiedChunk chunk : whatWeDownload) {
			totalDownloadSize += chunk.getLength();
		}
		return totalDownloadSize;
	}

	/**
	 * Reads the chunk's bytes from its start offset and compares their hash with the stored one. A
	 * missing file, a short file (readFully throws EOFException) or any read error gives false, so
	 * the chunk is fetched again. A short skip is only logged, and the bytes read then do not
	 * match.
	 */
	private boolean verifyHashMatch(FileSystemChunk chunk) {
		final File file = chunk.getFile();
		if (!file.canRead()) {
			return false;
		} else {
			final int chunkLength = chunk.getLength();
			// The whole chunk is held in memory, sized by its int length.
			final byte[] localData = new byte[chunkLength];
			try {
				FileInputStream fin = new FileInputStream(file);
				try {
					final long skipCount = chunk.getStartOffset();
					final long skip = fin.skip(skipCount);
					if (skipCount != skip) {
						logger.error("should have skipped {} but managed {}, file {} can not be verified", skipCount, skip, file.getPath());
					}
					ByteStreams.readFully(fin, localData);
					return chunk.getHash().equals(chunkHashService.getHash(localData));
				} catch (IOException readException) {
					logger.error("could not read chunk for hash verification", readException);
				} finally {
					try {
						fin.close();
					} catch (IOException e) {
					}
				}
			} catch (FileNotFoundException fnfe) {
				logger.error("file not found for chunk verification", fnfe);
			}
			return false;
		}
	}

	/**
	 * Renames the file from its canonical form to the given path, then truncates it to the
	 * manifest length if it is longer; it never extends a file. A failed rename throws unchecked
	 * out of this method, while IOExceptions are only logged.
	 */
	private void setFileLengthAndName(File fileOnDisk, ChopsFile<? extends Chunk> file) {
		RandomAccessFile realFile = null;
		try {
			long size = file.getLength();

			if (!fileOnDisk.getCanonicalFile().renameTo(fileOnDisk)) {
				String message = String.format(Locale.ROOT, "Could not rename file %s to %s, %s",
						fileOnDisk.getCanonicalFile(), fileOnDisk, (fileOnDisk.exists() ? "file exists" : "file missing"));
				logger.trace(message);
				throw new RuntimeException(message);
			}

			realFile = new RandomAccessFile(fileOnDisk, "rw");
			if (realFile.length() > size) {
				realFile.setLength(size);
			}
		} catch (IOException e) {
			logger.error("failed to trim file sizes", e);
		} finally {
			if (realFile != null) {
				try {
					realFile.close();
				} catch (IOException e) {
					logger.warn("Closing file", e);
				}
			}
		}
	}

	/**
	 * Canonical paths, so they compare with the keys built by the manifest variant of
	 * flattenFileList.
	 */
	private List<String> flattenFileList(List<File> filesOnDisk) throws IOException {
		List<String> paths = new ArrayList<>();
		for (File file : filesOnDisk) {
			paths.add(file.getCanonicalPath());
		}
		return paths;
	}

	/**
	 * Recursively collects regular files only; directories are never listed, so empty folders
	 * survive cleanup, and a null listFiles result is skipped.
	 */
	private List<File> flattenFileSystem(File file, List<File> files) {
		if (files == null) {
			files = new ArrayList<>();
		}
		if (file.exists()) {
			if (file.isDirectory()) {
				File[] childFiles = file.listFiles();
				if (childFiles != null) {
					for (File child : childFiles) {
						files = flattenFileSystem(child, files);
					}
				}
			} else {
				files.add(file);
			}
		}
		return files;
	}

	/**
	 * Keys are canonical paths under the DLC folder, matching the form produced from disk for the
	 * legacy-file comparison.
	 */
	private Map<String, ChopsFile<DisembodiedChunk>> flattenFileList(File dlc, ChopsDlcManifest<DisembodiedChunk> dlcManifest) throws IOException {
		Map<String, ChopsFile<DisembodiedChunk>> files = new HashMap<>();
		for (ChopsFile<DisembodiedChunk> file : dlcManifest.getChopsFiles()) {
			String localFileSystemPath = new File(dlc, file.getPath()).getCanonicalPath();
			files.put(localFileSystemPath, file);
		}
		return files;
	}

	/**
	 * Exact, case-sensitive match of the folder name against the manifest's dlc name.
	 */
	private boolean isInDownloadSet(File directory, ChopsDlcManifest<DisembodiedChunk> dlc) {
		return dlc.getDlcName().equals(directory.getName());
	}

	public ChopsDlcManifest<DisembodiedChunk> getDlc() {
		return getMainDlcManifest();
	}

	/**
	 * Uses isInterrupted, which leaves the flag set, so later checks and blocking calls still see
	 * the interrupt.
	 */
	void checkInterrupted() throws InterruptedException {
		if (Thread.currentThread().isInterrupted()) {
			throw new InterruptedException("Thread death");
		}
	}

	/**
	 * First key in dlcs iteration order; an empty collection throws NoSuchElementException.
	 */
	public ChopsDlcKey getMainDlc() {
		return dlcs.iterator().next();
	}

	/**
	 * Throws IndexOutOfBoundsException if there are no manifests.
	 */
	public ChopsDlcManifest<DisembodiedChunk> getMainDlcManifest() {
		return dlcManifests.get(0);
	}

	/**
	 * Null until actualRun reaches the analysis stage.
	 */
	public UpdatePhaseStatistics getStatistics() {
		return statistics;
	}

	/**
	 * Builds the key list only when toString is called, so the list is assembled only if SLF4J
	 * actually formats the trace message; each key is followed by a space.
	 */
	private static class NamePrinter {
		private final List<ChopsDlcManifest<DisembodiedChunk>> dlcs;

		public NamePrinter(List<ChopsDlcManifest<DisembodiedChunk>> dlcs) {
			this.dlcs = dlcs;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			for (ChopsDlcManifest<DisembodiedChunk> dlc : dlcs) {
				sb.append(dlc.getKey()).append(' ');
			}
			return sb.toString();
		}
	}
}
