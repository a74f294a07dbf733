/*
 * Keeps a small log file that trims itself in place once it grows past a size limit. Until a
 * folder is set, logToFile writes nothing and the stream getter returns an explanatory text. Each
 * message is appended with a newline; when the file is over the limit, its older half is cut off
 * and the rest is rewritten between roll markers.
 */
package org.slf4j.impl;

import com.nornetec.booga.util.StreamUtil;
import com.google.common.base.Charsets;
import com.google.common.io.ByteSource;
import com.google.common.io.FileWriteMode;
import com.google.common.io.Files;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.Serializable;

public class InPlaceRollingLogFile implements Serializable {

    public static final String BOOGA_SLF4J_LOG = "booga-slf4j-log.log";
    /**
     * Volatile so a location set by one thread is seen by logging threads; null means no location
     * has been set yet.
     */
    private static volatile File inPlaceRollingLogFile = null;
    public static int maxLogSize = 16 * 1024;

    public static ByteSource LOG_ROLL_MARKER_START = ByteSource.wrap("\n= log rolled start =\n".getBytes(Charsets.UTF_8));
    public static ByteSource LOG_ROLL_MARKER_END = ByteSource.wrap("\n= log rolled end =\n".getBytes(Charsets.UTF_8));

    /**
     * Failures are reported as stream content instead of exceptions; the caller must close the
     * returned stream.
     */
    public static InputStream getInPlaceRollingLogFileInputStream() {
        InputStream stream;
        if (inPlaceRollingLogFile == null) {
            stream = StreamUtil.stringToInputStream("No log file. Log file location was not set.");
        } else {
            try {
                stream = new FileInputStream(inPlaceRollingLogFile);
            } catch (FileNotFoundException e) {
                stream = StreamUtil.stringToInputStream("Error opening Log file " + inPlaceRollingLogFile + ":" + e.getMessage());
            }
        }

        return stream;
    }

    public static void setInPlaceRollingLogFileLocation(File internalFolder) {
        inPlaceRollingLogFile = new File(internalFolder, BOOGA_SLF4J_LOG);
    }

    public static synchronized void logToFile(String message) {
        // The volatile field is read once so a concurrent location change cannot switch files
        // partway through a call.
        File file = inPlaceRollingLogFile;
        if (file == null) return;

        try {
            if (file.exists() && file.length() > maxLogSize) {
                // the file is too big: drop its first half and rewrite it in place
                byte[] bytes = Files.asByteSource(file).read();
                int bytesSize = bytes.length;

                ByteSource byteSource = ByteSource.wrap(bytes);

                // Re-checked on the bytes actually read, since the file may have changed after
                // length() was taken.
                if (bytesSize > maxLogSize) {
                    int ROLL_AWAY_BYTES_COUNT = maxLogSize / 2;
                    // With a limit of 16384 and 20000 bytes read, the first 8192 bytes are dropped
                    // and the other 11808 are kept.
                    byteSource = byteSource.slice(ROLL_AWAY_BYTES_COUNT, bytesSize - ROLL_AWAY_BYTES_COUNT);

                    byteSource = ByteSource.concat(LOG_ROLL_MARKER_START, byteSource, LOG_ROLL_MARKER_END, StreamUtil.asByteSource(message), StreamUtil.NEW_LINE_BYTE_SOURCE);

                    // Without APPEND the sink truncates the file; the old content is already in
                    // memory, so overwriting it loses nothing kept.
                    byteSource.copyTo(Files.asByteSink(file));

                    return;
                }
            }

            ByteSource byteSource = ByteSource.concat(StreamUtil.asByteSource(message), StreamUtil.NEW_LINE_BYTE_SOURCE);
            byteSource.copyTo(Files.asByteSink(file, FileWriteMode.APPEND));
        } catch (Exception ignored) {
            // failures while writing the log are ignored
        }
    }

    public static File getInPlaceRollingLogFile() {
        return inPlaceRollingLogFile;
    }
}
