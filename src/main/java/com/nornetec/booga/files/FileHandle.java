package com.nornetec.booga.files;


import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * A file or directory under one of the storage roots of {@link com.nornetec.booga.files.Files}.
 * This class reads the file system; the assets of the application package are read by a subclass.
 * Read failures are thrown unchecked.
 */
public class FileHandle
{
	protected final File file;
	protected final Files.FileType type;

	public FileHandle(File file, Files.FileType type)
	{
		this.file = file;
		this.type = type;
	}

	public boolean exists()
	{
		return file.exists();
	}

	public byte[] readBytes()
	{
		try {
			return com.google.common.io.Files.toByteArray(file);
		} catch (IOException e) {
			throw new RuntimeException("Error reading file: " + file, e);
		}
	}

	public String readString(String charset)
	{
		return new String(readBytes(), Charset.forName(charset));
	}

	public FileHandle child(String name)
	{
		return new FileHandle(new File(file, name), type);
	}

	/**
	 * Deletes a file or an empty directory.
	 */
	public boolean delete()
	{
		return file.delete();
	}

	/**
	 * Deletes the directory with everything in it.
	 */
	public boolean deleteDirectory()
	{
		return deleteRecursively(file);
	}

	/**
	 * The children whose names end with the suffix; empty when this is not a directory.
	 */
	public FileHandle[] list(String suffix)
	{
		List<FileHandle> children = new ArrayList<FileHandle>();
		File[] files = file.listFiles();
		if (files != null) {
			for (File child : files) {
				if (child.getName().endsWith(suffix)) {
					children.add(new FileHandle(child, type));
				}
			}
		}
		return children.toArray(new FileHandle[children.size()]);
	}

	@Override
	public String toString()
	{
		return file.getPath();
	}

	private static boolean deleteRecursively(File target)
	{
		File[] children = target.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursively(child);
			}
		}
		return target.delete();
	}
}
