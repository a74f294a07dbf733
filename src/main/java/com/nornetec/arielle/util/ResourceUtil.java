/*
 * Loads a classpath resource fully into memory and returns it as bytes, as a UTF-8 string, or as a
 * Guava ByteSource or CharSource. Every public method funnels into tryGetByteSourceInternal, which
 * resolves the path against a base class. When that base is ResourceUtil itself, the path must
 * start with "/". With any other base class, it must not. The try variants return null for a
 * missing resource, while the others throw ResourceNotFoundException. The read-style methods turn
 * an IOException into a RuntimeException.
 */
package com.nornetec.arielle.util;

import com.google.common.base.Charsets;
import com.google.common.io.ByteSource;
import com.google.common.io.ByteStreams;
import com.google.common.io.CharSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public class ResourceUtil {

	/**
	 * The absolute-path rule compares the base against this value by identity, so passing
	 * ResourceUtil.class explicitly also counts as the absolute case.
	 */
	private static final Class<?> DEFAULT_BASE = ResourceUtil.class;

	@Nonnull
	public static String getResourceUtf8String(Class<?> base, String resourcePath) {
		try {
			return getCharSource(base, resourcePath).read();
		} catch (IOException e) {
			throw new RuntimeException("Failed to get resource " + base.getCanonicalName() + " /: " + resourcePath);
		}
	}

	@Nonnull
	public static String getResourceUtf8String(String absoluteResourcePath) {
		try {
			return getCharSource(absoluteResourcePath).read();
		} catch (IOException e) {
			throw new RuntimeException("Failed to get resource " + absoluteResourcePath);
		}
	}

	@Nonnull
	public static byte[] getResourceBytes(Class<?> base, String resourcePath) {
		try {
			// The ByteSource already holds the whole resource in memory, so this read does not
			// touch the classpath again.
			return getByteSource(base, resourcePath).read();
		} catch (IOException e) {
			throw new RuntimeException("Failed to get resource " + resourcePath);
		}
	}

	@Nonnull
	public static byte[] getResourceBytes(String absoluteResourcePath) {
		try {
			return getByteSource(absoluteResourcePath).read();
		} catch (IOException e) {
			throw new RuntimeException("Failed to get resource " + absoluteResourcePath);
		}
	}

	@Nonnull
	public static CharSource getCharSource(String absoluteResourcePath) {
		ByteSource byteSource = getByteSourceInternal(DEFAULT_BASE, absoluteResourcePath);
		// The bytes are already loaded at this point; UTF-8 decoding happens only when the
		// CharSource is read.
		return byteSource.asCharSource(Charsets.UTF_8);
	}

	@Nonnull
	public static CharSource getCharSource(Class<?> base, String resourcePath) {
		ByteSource byteSource = getByteSourceInternal(base, resourcePath);
		return byteSource.asCharSource(Charsets.UTF_8);
	}

	@Nonnull
	public static ByteSource getByteSource(String absoluteResourcePath) {
		return getByteSourceInternal(DEFAULT_BASE, absoluteResourcePath);
	}

	@Nonnull
	public static ByteSource getByteSource(Class<?> base, String resourcePath) {
		return getByteSourceInternal(base, resourcePath);
	}

	@CheckForNull
	public static ByteSource tryGetByteSource(String absoluteResourcePath) {
		return tryGetByteSourceInternal(DEFAULT_BASE, absoluteResourcePath);
	}

	@CheckForNull
	public static ByteSource tryGetByteSource(Class<?> base, String resourcePath) {
		return tryGetByteSourceInternal(base, resourcePath);
	}

	@Nonnull
	private static ByteSource getByteSourceInternal(Class<?> base, String resourcePath) {
		ByteSource byteSource = tryGetByteSourceInternal(base, resourcePath);
		// Null here means getResourceAsStream found nothing; read failures instead surface as
		// RuntimeException from the internal loader.
		if (byteSource == null) {
			throw new ResourceNotFoundException("Resource not found: " + resourcePath + " class used as base " + base);
		}
		return byteSource;
	}

	@CheckForNull
	private static ByteSource tryGetByteSourceInternal(Class<?> base, String resourcePath) {
		// For example, base ResourceUtil.class with "config.txt" is rejected for lacking "/". Base
		// Foo.class with "/config.txt" is rejected for having it. Base Foo.class with "config.txt"
		// resolves relative to Foo's package, as Class.getResourceAsStream does.
		boolean absolute = base == DEFAULT_BASE;
		// Suggested rule: Use absolute paths when on default base class (e.g. ResourceUtil, not calling class)
		// and relative path when using another base class. Using different rule for base class is not allowed.
		if (absolute && !resourcePath.startsWith("/")) {
			// These argument checks sit outside the try block, so their IllegalArgumentException
			// reaches the caller unwrapped.
			throw new IllegalArgumentException("Expected absolute resource path, but parameter does not start with /: " + resourcePath);
		}
		if (!absolute && resourcePath.startsWith("/")) {
			throw new IllegalArgumentException("Expected relative resource path, buth parameter is does not start with /: " + resourcePath);
		}
		// Try-with-resources closes the stream after the full copy, so the returned ByteSource
		// never depends on an open stream.
		try (InputStream inputStream = base.getResourceAsStream(resourcePath)) {
			if (inputStream != null) {
				// The 8 KiB figure is only an initial capacity; the buffer grows for larger
				// resources.
				ByteArrayOutputStream stream = new ByteArrayOutputStream(8 * 1024);
				ByteStreams.copy(inputStream, stream);
				return ByteSource.wrap(stream.toByteArray());
			} else {
				return null;
			}
		} catch (Exception e) {
			// Any failure while opening, copying or closing is wrapped here with the path and base
			// class, and the cause is kept.
			throw new RuntimeException("Error loading resource " + resourcePath + " class used as base " + base, e);
		}
	}
}
