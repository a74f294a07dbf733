/*
 * Compresses a byte array in memory into gzip format; closing the gzip stream before reading the
 * buffer is what writes the gzip trailer, so close must come before toByteArray.
 */
package com.nornetec.chops.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtil {

	public static byte[] gzipBytes(byte[] inputBytes) throws IOException {
		ByteArrayOutputStream zippedBytesStream = new ByteArrayOutputStream();
		OutputStream zipStream = new GZIPOutputStream(zippedBytesStream);
		zipStream.write(inputBytes);
		zipStream.flush();
		zipStream.close();
		zippedBytesStream.flush();
		zippedBytesStream.close();

		return zippedBytesStream.toByteArray();
	}

}
