/*
 * Resolves files inside the app's data directory and runs recursive copy, move and delete with
 * optional progress reporting. Public copy, move and delete build an UpdateProgressModel whose
 * sample hook forwards to an IoProgressCallback. They then hand it to the private recursive copy_
 * and delete_, which report each finished file or directory through onProcessedBytes. Without a
 * callback the model's total stays zero, and the callback-free variants share IGNORE_UPDATES. Most
 * failures are logged and turned into false, an empty JSON object or a partial checksum rather
 * than thrown.
 */
package com.nornetec.booga.util;

import android.content.Context;

import com.nornetec.booga.application.Booga;
import com.nornetec.chops.progress.UpdateProgressModel;
import com.google.common.collect.ImmutableList;
import com.google.common.io.ByteStreams;
import com.google.common.io.CharStreams;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUtils {
	private static final Logger logger = LoggerFactory.getLogger(FileUtils.class);
	/**
	 * Shared model for copy and delete calls made without a callback; both overridden hooks are
	 * empty, so progress reports go nowhere.
	 */
	private static final UpdateProgressModel IGNORE_UPDATES = new UpdateProgressModel(1) {

		@Override protected void onSample() {
			// Left blank on purpose
			
		}

		@Override public void onProcessedBytes(long delta) {
			// Left blank on purpose
			
		}
	};
	
	/**
	 * Returns the data directory from the application info, creating it with parents if absent;
	 * the result of mkdirs is not checked.
	 */
	public static File getApplicationDirectory(Context context) {
		String dir = context.getApplicationInfo().dataDir;
		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		return dirFile;
	}

	
	/**
	 * Same lookup and creation as getApplicationDirectory, but returns the raw path string instead
	 * of a File.
	 */
	@Deprecated
	public static String getApplicationDirectoryString(Context context) {
		String dir = context.getApplicationInfo().dataDir;
		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		return dir;
	}
	
	/**
	 * True only if an entry with this name exists directly in the data directory; any kind of file
	 * counts, whatever its content.
	 */
	public static boolean imagefileExists(Context context, String imageName) {
		File dir = getApplicationDirectory(context);
		File imageFile = new File(dir, imageName);
		return imageFile.exists();
	}
	
	/**
	 * Reads the whole file as text and parses it as one JSON object. Any failure, such as a
	 * missing file or invalid JSON, yields an empty JSONObject, so callers never get null and
	 * cannot tell a missing file from an empty object.
	 */
	public static JSONObject readJson(Context context, String fileName) {
		JSONObject result;
		FileInputStream stream = null;
		try {
			logger.debug("getting ready to read JSON file: " + getApplicationDirectory(context) + " : " + fileName);
			File dir = getApplicationDirectory(context);
			File resultsFile = new File(dir, fileName);
			stream = new FileInputStream(resultsFile);
			result = new JSONObject(CharStreams.toString(new InputStreamReader(stream)));
		} catch (Exception e) {
			logger.debug("error reading JSON file: " + fileName, e);
			result = new JSONObject();
		} finally {
			// Runs on both paths; stream is still null if opening the file failed, and safeClose
			// skips null.
			safeClose(stream);
		}
		return result;
	}
	
	public static long calculateCrc32(Context context, String fileName) {
		return calculateCrc32(getApplicationDirectory(context), fileName);
	}
	
	/**
	 * Feeds the file into CRC32 in 4096-byte chunks. On an exception the value covering the bytes
	 * read so far is returned, so a missing file gives the checksum of no data, which is 0.
	 */
	public static long calculateCrc32(File applicationDirectory, String fileName) {
		Checksum checksum = new CRC32();
		FileInputStream stream = null;
		try {
			logger.debug("getting ready to CRC32 file: " + applicationDirectory + " : " + fileName);
			File resultsFile = new File(applicationDirectory, fileName);
			stream = new FileInputStream(resultsFile);
			byte[] bytes = new byte[4096];
			int count;
			while ((count = stream.read(bytes)) != -1)
				checksum.update(bytes, 0, count);
		} catch (Exception e) {
			logger.debug("error reading JSON file: " + fileName, e);
		} finally {
			safeClose(stream);
		}
		return checksum.getValue();
	}
	
	/**
	 * Builds the absolute path as directory, separator and name and reads it as UTF-8 through
	 * Booga.files; unlike readJson, nothing is caught here.
	 */
	public static String readFile(Context context, String fileName) {
		logger.debug("getting ready to read file: " + getApplicationDirectory(context) + " : " + fileName);
		return Booga.files.absolute(getApplicationDirectory(context) + File.separator + fileName).readString("UTF-8");
	}
	
	
	/**
	 * Seeds the device list once: an existing file is left alone, otherwise the raw resource is
	 * streamed into it in 1 KB chunks.
	 */
	public static void createInitialDeviceListIfNeeded(Context context, String deviceListFileName, int deviceListResId) {
		logger.debug("createInitialDeviceListIfNeeded invoked");
		File dir = getApplicationDirectory(context);
		File catalogueFile = new File(dir, deviceListFileName);
		if (!catalogueFile.exists()) {
			logger.debug("creating initial device list because it did not exist");
			InputStream source = context.getResources().openRawResource(deviceListResId);
			FileOutputStream destination = null;
			try {
				destination = new FileOutputStream(catalogueFile);
				byte[] buffer = new byte[1024];
				int read;
				while ((read = source.read(buffer)) > 0) {
					destination.write(buffer, 0, read);
				}
			} catch (Exception e) {
				logger.error("error writing device list to application dir", e);
				// Removes a partly written file so the exists check above retries the copy on the
				// next call instead of keeping a truncated list.
				catalogueFile.delete();
			} finally {
				try {
					source.close();
					if (destination != null)
						destination.close();
				} catch (Exception e2) {
					logger.error("error closing file streams", e2);
				}
			}
		}
	}


	/**
	 * Receives progress as a percentage, estimated seconds left and estimated throughput, all read
	 * from the model's ready sample.
	 */
	public static interface IoProgressCallback {
		void onProgress(int progressPercentage, double secondsRemaining, double bytesPerSecond);
	}

	public static boolean move(File source, File target) {
		return move(source, target, null);
	}

    /**
     * Moves file or directory to the given location. Progress callback receives events when file operations are ready. Have in mind
     * that callback periods are not evenly distributed because move is implemented in 2 steps: copy and delete. First you receive
     * updates from copy, then from delete. So the final 50% represents work done by delete, if the source is a folder which means that
     * most of updates probably arrive during the last 50%.
     *
     * @param source Source file or directory
     * @param target Target file or directory
     * @param callback Callback notified when file operations progress
     * @return True if move succeeded
     */
    public static boolean move(File source, File target, final IoProgressCallback callback) {
        // The rename path reports no progress at all; only the copy-and-delete fallback below
        // feeds the callback.
        if (source.renameTo(target)) {
            return true;
        } else {
            long totalSize = 0;
            if (callback != null) {
                totalSize = calculateFileSizeCumulativeSum(source);
            }
            // The total is doubled because every byte is reported twice, once by copy_ and once by
            // delete_. Example: a single 100-byte file gives a total of 200, where the copy
            // accounts for 100 and the delete for the other 100.
            UpdateProgressModel progressModel = new UpdateProgressModel(2 * totalSize) {

                @Override protected void onSample() {
                    if (callback != null) {
                        callback.onProgress(getReadySample().getPercentage(), getReadySample().getSecondsRemaining(),
                                getReadySample().getEstimatedBytesPerSecond());
                    }
                }

            };
            boolean copied = copy_(source, target, progressModel);
            // the source is only deleted after a successful copy
            boolean deleted = copied && delete_(source, progressModel);
            // If the copy fails partway, entries already written to target stay there and source
            // is left in place.
            return copied && deleted;
        }
    }
	
	/**
	 * Adds the entry's own length to the recursive sums of its subdirectories and files. A plain
	 * file has no listing, so its result is just its length; a directory also counts whatever
	 * length() reports for the directory entry itself.
	 */
	public static long calculateFileSizeCumulativeSum(File fileOrDirectory) {
		long size = 0;
		size += fileOrDirectory.length();
		for (File d : directories(fileOrDirectory)) {
			size += calculateFileSizeCumulativeSum(d);
		}
		for (File f : files(fileOrDirectory)) {
			size += calculateFileSizeCumulativeSum(f);
		}
		return size;
	}
	
	public static boolean delete(File fileOrDirectory) {
		return delete_(fileOrDirectory, IGNORE_UPDATES);
	}

	/**
	 * The size walk over the whole tree only happens when a callback is present.
	 */
	public static boolean delete(File fileOrDirectory, final IoProgressCallback callback) {
		long totalSize = 0;
		if (callback != null) {
			totalSize = calculateFileSizeCumulativeSum(fileOrDirectory);
		}
		UpdateProgressModel progressModel = new UpdateProgressModel(totalSize) {
				
			@Override protected void onSample() {
				if (callback != null) {
					callback.onProgress(getReadySample().getPercentage(), getReadySample().getSecondsRemaining(), getReadySample().getEstimatedBytesPerSecond());
				}
			}
				
		};
		
		return delete_(fileOrDirectory, progressModel);
	}

	/**
	 * Deletes depth first: subdirectories, then files, then the directory itself, because a
	 * directory must be empty to be removed. The first failure stops the walk and returns false,
	 * and entries deleted before it stay deleted.
	 */
	private static boolean delete_(File fileOrDirectory, UpdateProgressModel progressModel) {
		if (fileOrDirectory.isDirectory()) {
			for (File dir : directories(fileOrDirectory)) {
				if (!delete_(dir, progressModel)) {
					return false;
				}
			}

			for (File file : files(fileOrDirectory)) {
				if (!delete_(file, progressModel)) {
					return false;
				}
			}
			
			// Size is read before deleting because length() of a removed entry is 0.
			long size = fileOrDirectory.length();
			if (!fileOrDirectory.delete()) {
				logger.error("failed to delete directory {}", fileOrDirectory.getPath());
				return false;
			} else {
				logger.trace("deleted directory {}", fileOrDirectory.getPath());
				progressModel.onProcessedBytes((int)size);
				return true;
			}
		} else {
			long size = fileOrDirectory.length();
			boolean deleted = fileOrDirectory.delete();
			if (!deleted) {
				logger.error("failed to delete file {}", fileOrDirectory.getPath());
				return false;
			} else {
				logger.trace("deleted file {}", fileOrDirectory.getPath());
				progressModel.onProcessedBytes(size);
				return true;
			}
		}
	}

	/**
	 * Copies file or directory structure to new location. On successful copy source and target files
	 * are identical.
	 * 
	 * @param source
	 *            file or directory to be copied on disk
	 * @param target
	 *            where to copy file/dir contents
	 * @return true if copy succeed, false otherwise
	 */
	public static boolean copy(File source, File target) {
		return copy_(source, target, IGNORE_UPDATES);
	}

    public static boolean copy(File source, File target, final IoProgressCallback callback) {
        long totalSize = 0;
        if (callback != null) {
            totalSize = calculateFileSizeCumulativeSum(source);
        }
        UpdateProgressModel progressModel = new UpdateProgressModel(totalSize) {

            @Override protected void onSample() {
                if (callback != null) {
                    callback.onProgress(getReadySample().getPercentage(), getReadySample().getSecondsRemaining(), getReadySample().getEstimatedBytesPerSecond());
                }
            }

        };
        return copy_(source, target, progressModel);
    }

	/**
	 * Mirrors source into target recursively, reporting each finished file's size and each
	 * finished directory's length to the model. It stops and returns false at the first failure,
	 * leaving earlier copies in place.
	 */
	private static boolean copy_(File source, File target, UpdateProgressModel progressModel) {
		if (source.isDirectory()) {
			logger.trace("moving directory {}", source.getPath());
			// A missing target directory is created with its parents; an existing target that is a
			// plain file is rejected below.
			if (!target.exists() && !target.mkdirs()) {
				logger.error("failed to create target directory {}", target.getAbsolutePath());
				return false;
			} else {
				if (target.isDirectory()) {
					for (File dir : directories(source)) {
						if (!copy_(dir, new File(target, dir.getName()), progressModel)) {
							return false;
						}
					}

					for (File file : files(source)) {
						if (!copy_(file, new File(target, file.getName()), progressModel)) {
							return false;
						}
					}
					
					progressModel.onProcessedBytes((int)target.length());
					return true;
				} else {
					logger.error("can not copy directory to file {}", target.getAbsolutePath());
					return false;
				}
			}
		} else {
			// A creation error shows up as an IOException with its own log message. An existing
			// target skips this step and is truncated and overwritten by the FileOutputStream
			// below.
			if (!target.exists()) {
				try {
					if (!target.createNewFile()) {
						logger.info("overwriting file {}", target.getAbsolutePath());
					}
				} catch (IOException e) {
					logger.error("failed to create file " + target.getAbsolutePath(), e);
					return false;
				}
			}
			
			FileInputStream fin = null;
			FileOutputStream fout = null;
			try {
				fin = new FileInputStream(source);
				fout = new FileOutputStream(target);
				// Copies all bytes and closes both streams here; on an IOException both are closed
				// again through safeClose, which tolerates null.
				ByteStreams.copy(fin, fout);
				fin.close();
				fout.close();
			} catch (IOException e) {
				safeClose(fin);
				safeClose(fout);
				logger.error("could not copy data from {} to {}", source.getAbsolutePath(), target.getAbsolutePath());
				return false;
			}
			// Reports the size of the written target, which equals the source size after a full
			// copy.
			progressModel.onProcessedBytes(target.length());
			return true;
		}
	}

	/**
	 * Closes a possibly null stream, logging a close failure instead of throwing it.
	 */
	private static void safeClose(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				logger.warn("failed to close stream", e);
			}
		}
	}

	/**
	 * listFiles returns null for a non-directory or on an I/O error. Both yield an empty list,
	 * which ends the recursion in the callers.
	 */
	private static ImmutableList<File> directories(File d) {
		ImmutableList.Builder<File> l = ImmutableList.builder();
		File[] files = d.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					l.add(f);
				}
			}
		}
		return l.build();
	}

	/**
	 * Everything that is not a directory counts as a file here, with the same null handling as
	 * directories.
	 */
	public static ImmutableList<File> files(File d) {
		ImmutableList.Builder<File> l = ImmutableList.builder();
		File[] files = d.listFiles();
		if (files != null) {
			for (File f : files) {
				if (!f.isDirectory()) {
					l.add(f);
				}
			}
		}
		return l.build();
	}
}
