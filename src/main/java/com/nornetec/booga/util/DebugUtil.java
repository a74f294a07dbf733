/*
 * Dumps the device log into a readable stream, or a stream holding the error text when the logcat
 * command cannot be started.
 */
package com.nornetec.booga.util;

import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DebugUtil {

    protected static final Logger log = LoggerFactory.getLogger(DebugUtil.class);

    /**
     * Returns InputStream which contains all available log messages.
     */
    public static InputStream getLogcatInputStream() {
        InputStream is;
        try {
            // The -d flag dumps the current buffer and exits, and -v time prefixes each line with
            // its timestamp.
            final Process process = Runtime.getRuntime().exec("logcat -d -v time");

            is = process.getInputStream();
        } catch (final IOException e) {
            // The message is logged and also becomes the returned stream's content, so callers get
            // text instead of an exception.
            final String message = "Failed to run logcat command to get log messages: " + e.getMessage();
            log.warn(message);
            is = StreamUtil.stringToInputStream(message);
        }
        return is;
    }
}
