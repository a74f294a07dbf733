/*
 * Downloads and checks a single chunk as a Callable task. call builds the chunk's URL from the
 * chunks base URL and the chunk hash, then reads the body, through a gzip decoder unless the two
 * lengths match. It then checks the length and the hash before handing the bytes to the
 * ChunkOutputStream. Each failure path first reports to that stream (fetch, length, hash or
 * interrupt) and then throws. Interruption is checked before connecting and after reading, not
 * during the blocking read, which only the connect and read timeouts bound.
 */
package com.nornetec.chops.service.impl;

import com.nornetec.chops.constants.ChopsConstants;
import com.nornetec.chops.model.Chunk;
import com.nornetec.chops.service.ChunkHashService;
import com.nornetec.chops.service.ChunkOutputStream;
import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fetches one chunk from "<chunks base url>/<hex hash>.chunk". The body is the raw chunk when its
 * compressed length equals its length, and gzip otherwise. The result holds the uncompressed
 * bytes, which are also handed to the output stream as chunk 0 of 1.
 */
public class ChunkFetcher implements Callable<FetchResult> {

  private static final Logger log = LoggerFactory.getLogger(ChunkFetcher.class);

  private final String chunksBaseUrl;
  private final ChunkHashService chunkHashService;
  private final ChunkOutputStream chunkOutputStream;
  private final Chunk chunk;
  private final int timeoutMs;

  public ChunkFetcher(String chunksBaseUrl, ChunkHashService chunkHashService, ChunkOutputStream chunkOutputStream,
                      Chunk chunk, int timeout, TimeUnit timeUnit) {
    this.chunksBaseUrl = chunksBaseUrl;
    this.chunkHashService = chunkHashService;
    this.chunkOutputStream = chunkOutputStream;
    this.chunk = chunk;
    // Converted once, e.g. 30 seconds becomes 30000 ms; the int cast keeps only the low 32 bits of
    // a millisecond count above Integer.MAX_VALUE.
    this.timeoutMs = (int) timeUnit.toMillis(timeout);
  }

  private String getUrl() {
    // The hash is joined through its string form, so the path segment is whatever
    // ChunkHash.toString gives.
    return chunksBaseUrl + "/" + chunk.getHash() + ChopsConstants.CHUNK_FILE_SUFFIX;
  }

  /**
   * Throws IOException when the fetch fails or the data does not match the chunk's hash, and
   * InterruptedException when the thread was interrupted.
   */
  @Override
  public FetchResult call() throws IOException, InterruptedException {
    checkInterrupted();
    long start = System.nanoTime();
    byte[] data;
    try {
      URLConnection connection = new URL(getUrl()).openConnection();
      connection.setConnectTimeout(timeoutMs);
      connection.setReadTimeout(timeoutMs);
      InputStream in = connection.getInputStream();
      try {
        // Length equality is the only signal for a raw body: e.g. length 1000 with compressed
        // length 1000 is read as is, while compressed length 400 goes through gunzip.
        if (chunk.getCompressedLength() != chunk.getLength()) {
          in = new GZIPInputStream(in);
        }
        data = ByteStreams.toByteArray(in);
      } finally {
        // Closing the outer stream also closes the connection stream it wraps when gzip is in use.
        in.close();
      }
    } catch (IOException e) {
      // This catch covers a malformed URL, connect and read errors, and a bad gzip header alike;
      // the stream is told before the same exception goes on to the caller.
      chunkOutputStream.registerFetchFailure(e);
      throw e;
    }
    // A task interrupted during the download stops here, so it neither verifies nor writes its
    // data.
    checkInterrupted();

    // The length is checked before the hash, so a short body is rejected without hashing it.
    if (data.length != chunk.getLength()) {
      chunkOutputStream.registerLengthFailure();
      throw new IOException("chunk " + chunk.getHash() + " has " + data.length + " bytes, expected " + chunk.getLength());
    }
    if (!chunkHashService.getHash(data).equals(chunk.getHash())) {
      chunkOutputStream.registerHashFailure();
      throw new IOException("hash mismatch for chunk " + chunk.getHash());
    }
    // Elapsed time covers download and verification; the floor of 1 ns avoids dividing by zero,
    // e.g. 1,000,000 bytes in 0.5 s gives a rate of 2,000,000 bytes per second.
    double seconds = Math.max(System.nanoTime() - start, 1) / 1e9;
    chunkOutputStream.write(data, chunk.getCompressedLength(), chunk.getHash(), 0, 1, data.length / seconds);
    log.trace("fetched {}", getUrl());
    return new FetchResult(data);
  }

  /**
   * isInterrupted does not clear the flag, so the caller still sees the thread as interrupted
   * after this throws.
   */
  private void checkInterrupted() throws InterruptedException {
    if (Thread.currentThread().isInterrupted()) {
      InterruptedException e = new InterruptedException("chunk fetch interrupted");
      chunkOutputStream.registerInterrupt(e);
      throw e;
    }
  }
}
