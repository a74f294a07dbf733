/*
 * Every storage shorthand (classpath, internal, external, absolute, local) goes through
 * getFileHandle, whose switch picks the handle type. Only Internal, External and Absolute are
 * handled; Classpath and Local reach the default branch and throw UnsupportedOperationException.
 * Internal handles are AssetFileHandle objects that route reads, listings and existence checks
 * through the shared AssetManager instead of java.io.File.
 */
package com.nornetec.booga.files.impl;

import android.content.res.AssetManager;
import android.os.Environment;

import com.google.common.io.ByteStreams;
import com.nornetec.booga.files.FileHandle;
import com.nornetec.booga.files.Files;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * {@link Files} on Android: internal paths are the application's assets, external paths are
 * relative to the external storage, absolute paths are file system paths. Local storage is not
 * known from an AssetManager alone.
 */
public class AndroidFiles implements Files
{
	private final AssetManager assets;

	public AndroidFiles(AssetManager assets)
	{
		this.assets = assets;
	}

	@Override
	public FileHandle getFileHandle(String fileName, FileType fileType)
	{
		switch (fileType) {
			case Internal:
				return new AssetFileHandle(assets, fileName);
			case External:
				// The storage state is not checked here; isExternalStorageAvailable tells whether
				// reads through this handle can work.
				return new FileHandle(new File(getExternalStoragePath(), fileName), FileType.External);
			case Absolute:
				return new FileHandle(new File(fileName), FileType.Absolute);
			default:
				throw new UnsupportedOperationException("No " + fileType + " storage on Android: " + fileName);
		}
	}

	@Override
	public FileHandle classpath(String path)
	{
		// Classpath is not a case of the switch, so this always throws
		// UnsupportedOperationException.
		return getFileHandle(path, FileType.Classpath);
	}

	@Override
	public FileHandle internal(String path)
	{
		return getFileHandle(path, FileType.Internal);
	}

	@Override
	public FileHandle external(String path)
	{
		return getFileHandle(path, FileType.External);
	}

	@Override
	public FileHandle absolute(String path)
	{
		return getFileHandle(path, FileType.Absolute);
	}

	@Override
	public FileHandle local(String path)
	{
		// Local is not a case of the switch either, so this always throws, in line with
		// isLocalStorageAvailable returning false.
		return getFileHandle(path, FileType.Local);
	}

	@Override
	public String getLocalStoragePath()
	{
		// Callers get null rather than a path, so they must not build files from it.
		return null;
	}

	@Override
	public String getExternalStoragePath()
	{
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	@Override
	public boolean isExternalStorageAvailable()
	{
		// Only the fully mounted state counts; a read-only mount reports a different state and
		// yields false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	@Override
	public boolean isLocalStorageAvailable()
	{
		return false;
	}

	/**
	 * An asset of the application package, read through the AssetManager.
	 */
	private static final class AssetFileHandle extends FileHandle
	{
		private final AssetManager assets;
		private final String path;

		AssetFileHandle(AssetManager assets, String path)
		{
			// The File built from the asset path only serves inherited members such as toString;
			// it does not name a real file on disk. Inherited readString calls readBytes, so it
			// also reads from the assets.
			super(new File(path), FileType.Internal);
			this.assets = assets;
			this.path = path;
		}

		@Override
		public boolean exists()
		{
			try {
				// Opening succeeds only for asset files; a directory makes open throw, which leads
				// to the listing check below.
				assets.open(path).close();
				return true;
			} catch (IOException e) {
				try {
					// A directory counts as existing only if it has entries, so an empty or
					// unknown path gives false.
					return assets.list(path).length > 0;
				} catch (IOException e2) {
					return false;
				}
			}
		}

		@Override
		public byte[] readBytes()
		{
			// The stream is closed by try-with-resources even when reading fails.
			try (InputStream in = assets.open(path)) {
				return ByteStreams.toByteArray(in);
			} catch (IOException e) {
				throw new RuntimeException("Error reading asset: " + path, e);
			}
		}

		@Override
		public FileHandle child(String name)
		{
			// An empty path is the asset root, so no leading slash is added: child "a.png" of the
			// root is "a.png", of "img" it is "img/a.png".
			return new AssetFileHandle(assets, path.isEmpty() ? name : path + "/" + name);
		}

		@Override
		public FileHandle[] list(String suffix)
		{
			List<FileHandle> children = new ArrayList<FileHandle>();
			try {
				// The AssetManager returns bare names, so each is turned into a full path through
				// child; an empty suffix matches every name.
				for (String name : assets.list(path)) {
					if (name.endsWith(suffix)) {
						children.add(child(name));
					}
				}
			} catch (IOException e) {
				// not a directory: no children
			}
			return children.toArray(new FileHandle[children.size()]);
		}

		@Override
		public boolean delete()
		{
			// Assets are read-only, so deletion throws rather than returning false as the base
			// class would.
			throw new UnsupportedOperationException("Cannot delete an asset: " + path);
		}

		@Override
		public boolean deleteDirectory()
		{
			throw new UnsupportedOperationException("Cannot delete an asset: " + path);
		}
	}
}
