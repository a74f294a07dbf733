package com.nornetec.booga.files;

/**
 * Resolves paths against one of several storage roots. getFileHandle takes the root as a FileType,
 * and the named methods each fix one root.
 */
public interface Files
{
	public enum FileType
	{
		Classpath, Internal, External, Absolute, Local
	}

	public FileHandle getFileHandle(String fileName, FileType fileType);

	public FileHandle classpath(String path);

	public FileHandle internal(String path);

	public FileHandle external(String path);

	public FileHandle absolute(String path);

	public String getLocalStoragePath();

	public String getExternalStoragePath();

	/**
	 * Returns true if the external storage is ready for file IO.
	 */
	public boolean isExternalStorageAvailable();

	/**
	 * Returns true if the local storage is ready for file IO.
	 */
	public boolean isLocalStorageAvailable();

	public FileHandle local(String path);
}
