package com.nornetec.arielle.util;

import com.google.common.io.ByteSource;
import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Helpers for writing and reading single zip entries.
 */
public class ZipUtil {

	private ZipUtil() {
	}

	/**
	 * Writes one entry with the given name and content, and closes the entry.
	 */
	public static void writeEntry(ZipOutputStream zout, String entryName, ByteSource content) throws IOException {
		zout.putNextEntry(new ZipEntry(entryName));
		content.copyTo(zout);
		zout.closeEntry();
	}

	/**
	 * Reads the whole content of the current entry of the stream.
	 */
	public static byte[] getSingleEntry(ZipEntry entry, ZipInputStream zin) {
		try {
			return ByteStreams.toByteArray(zin);
		} catch (IOException e) {
			throw new RuntimeException("failed to read zip entry " + entry.getName(), e);
		}
	}
}
