/*
 * Small file helpers: turning an absolute sub-path into a separator-normalized path relative to a
 * base folder, closing a file input stream with the failure rethrown unchecked, and measuring free
 * space by writing a probe file into a directory.
 */
package com.nornetec.chops.util;

import com.nornetec.chops.constants.ChopsConstants;
import com.google.common.base.Preconditions;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUtil {

	private static final Logger log = LoggerFactory.getLogger(FileUtil.class);
	private static final String SYSTEM_SEPARATOR = System.getProperty("file.separator");

	public static String getNormalizedPathWithoutPrefix(File baseFile, File subFile) {
		String basePath = baseFile.getAbsolutePath();
		String subPath = subFile.getAbsolutePath();
		Preconditions.checkArgument(!basePath.equals(subPath),
				"Base and sub files must not be same. Base file: " + baseFile);
		Preconditions.checkArgument(subPath.startsWith(basePath),
				subPath + " does not start with base path " + basePath);
		// Example: base /data/dlc and sub /data/dlc/a/b.bin leave /a/b.bin, which becomes a/b.bin;
		// base /data/dlc with sub /data/dlcx/f passes the prefix check but leaves x/f, which fails
		// the slash check below.
		String prefixRemoved = subPath.substring(basePath.length());
		String prefixRemovedWithNormalSep = normalizeFileSeparators(prefixRemoved);
		Preconditions.checkArgument(prefixRemovedWithNormalSep.startsWith("/"),
				"Base file should be a folder. Base file: " + baseFile);
		return prefixRemovedWithNormalSep.substring(1);
	}

	private static String normalizeFileSeparators(String prefixRemoved) {
		return prefixRemoved.replace(SYSTEM_SEPARATOR, ChopsConstants.FILE_SEPARATOR);
	}

	public static void closeFileInputStream(FileInputStream fis) {
		if (fis != null) {
			try {
				fis.close();
			} catch (IOException e) {
				throw new RuntimeException("Closing file", e);
			}
		}
	}


	public static long getFreeSpaceInDirectory(File dir) {
		File tempFile;
		try {
			// The probe file shows the directory can be written to; if it cannot be created, 0 is
			// returned instead of throwing.
			tempFile = File.createTempFile("freespacetest", ".tmp", dir);
		} catch (IOException e) {
			log.warn("Trying to create temp file in directory " + dir, e);
			return 0;
		}
		long usableSpace = tempFile.getUsableSpace();
		if (!tempFile.delete()) {
			log.warn("Failed to delete temp file in directory " + dir);
		}
		return usableSpace;
	}

}
