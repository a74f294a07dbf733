/*
 * Downloads a resource over a URL connection that asks for gzip encoding, requires the reply to be
 * gzip-encoded application/json, and returns the decompressed body as bytes. A 403 reply is logged
 * and turned into a null result, any other I/O failure is rethrown unchecked, and both opened
 * streams are closed in the finally block either way.
 */
package com.nornetec.chops.util;

import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FetchJsonUtil {

	private static final Logger log = LoggerFactory.getLogger(FetchJsonUtil.class);

	public static byte[] fetchJsonBytes(String urlStr, int timeout, TimeUnit timeoutUnit) {
		InputStream responseStream = null;
		InputStream gzipInputStream = null;
		InputStream byteStream = null;
		try {
			URL jsonUrl = new URL(urlStr);
			URLConnection connection = jsonUrl.openConnection();
			// One timeout covers both connecting and each read; for example 5 SECONDS becomes 5000
			// ms, narrowed to int as URLConnection requires.
			connection.setConnectTimeout((int) timeoutUnit.toMillis(timeout));
			connection.setReadTimeout((int) timeoutUnit.toMillis(timeout));
			connection.setRequestProperty("Accept-Encoding", "gzip");

			responseStream = connection.getInputStream();
			byteStream = gzipInputStream = new GZIPInputStream(responseStream);

			String contentType = connection.getContentType();
			String contentEncoding = connection.getContentEncoding();
			// Both header checks compare exact strings, so a value such as application/json;
			// charset=UTF-8 is rejected.
			if (!contentType.equals("application/json")) {
				throw new IllegalStateException("Wrong content type " + contentType
						+ " expected application/json in url " + urlStr);
			}
			if (!contentEncoding.equals("gzip")) {
				throw new IllegalStateException("Wrong encoding type " + contentEncoding
						+ " expected gzip encoding in url " + urlStr);
			}

			return ByteStreams.toByteArray(gzipInputStream);
		} catch (IOException e) {
			// A 403 response is treated as the JSON not existing in the cloud.
			if (e.getMessage().contains("Server returned HTTP response code: 403")) {
				log.error("Gzipped JSON data not found in the cloud: " + urlStr);
			} else {
				throw new RuntimeException(e);
			}
		} finally {
			if (responseStream != null) {
				try {
					responseStream.close();
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
			if (byteStream != null) {
				try {
					byteStream.close();
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
		}

		// Reached only through the 403 branch, so callers get null when the resource is reported
		// absent.
		return null;
	}

}
