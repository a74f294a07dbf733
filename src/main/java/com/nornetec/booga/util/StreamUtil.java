/*
 * Converts Java strings to UTF-8 bytes, either as an input stream or as a Guava byte source; the
 * shared constant holds a single newline byte.
 */
package com.nornetec.booga.util;

import com.google.common.base.Charsets;
import com.google.common.io.ByteSource;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class StreamUtil {

    public static final ByteSource NEW_LINE_BYTE_SOURCE = asByteSource("\n");

    public static InputStream stringToInputStream(String message) {
        return new ByteArrayInputStream(message.getBytes(Charsets.UTF_8));
    }

    public static ByteSource asByteSource(String str) {
        return ByteSource.wrap(str.getBytes(Charsets.UTF_8));

    }

}
