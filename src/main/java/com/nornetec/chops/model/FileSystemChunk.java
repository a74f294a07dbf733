/*
 * Describes a chunk as a byte range in a local file, given by start offset, length and hash, and
 * reads those bytes on demand. One constructor builds it from JSON properties without checks. The
 * other builds it from a File, requires a valid hash and records the compressed length equal to
 * the length. getBytes opens the file anew on each call, skips to the offset and reads exactly the
 * chunk length.
 */
package com.nornetec.chops.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.nornetec.chops.util.FileUtil;
import com.nornetec.chops.values.ChunkHash;
import com.google.common.base.Preconditions;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;

public class FileSystemChunk extends AbstractChunk implements ChunkWithBytes
{
	private final File file;
	private final long startOffset;
	private final int length;
    // values that do not parse as an integer are read as 0
    @JsonProperty("compressedLength")
    @JsonDeserialize(using = CompressedLengthDeserializer.class)
    private final int compressedLength;
	private final ChunkHash hash;
	
	/**
	 * JSON creator: no values are checked, and a null file path makes the File constructor throw
	 * NullPointerException.
	 */
	@JsonCreator
    public FileSystemChunk(@JsonProperty("file") String filePath,
                           @JsonProperty("compressedLength") int compressedLength,
                           @JsonProperty("startOffset") long startOffset,
                           @JsonProperty("length") int length,
                           @JsonProperty("hash") ChunkHash hash)
	{
		this.file = new File(filePath);
        this.compressedLength = compressedLength;
		this.startOffset = startOffset;
		this.length = length;
		this.hash = hash;
	}

    /**
     * Requires a non-null, valid hash; compressedLength is set to length, so the chunk reports the
     * same size compressed and uncompressed.
     */
    public FileSystemChunk(File sourceFile, long startOffset, int length, ChunkHash hash)
    {
        Preconditions.checkNotNull(hash);
        Preconditions.checkArgument(hash.isValid());
        this.file = sourceFile;
        this.length = length;
        this.startOffset = startOffset;
        this.compressedLength = length;
        this.hash = hash;
    }

    @Override
    public String toString()
    {
        // Locale.ROOT keeps the offset and length formatting independent of the default locale.
        return String.format(Locale.ROOT, "%s (from %d, %d bytes - %s)",
                file.getName(), startOffset, length, hash.toString());
    }

    /**
     * Same value as getStartOffset, but hidden from JSON output.
     */
    @JsonIgnore
	public long getStartOffsetInFile()
	{
		return startOffset;
	}

    /**
     * Reads this chunk's bytes from the file, starting at the start offset.
     */
    @JsonIgnore
	@Override
    public byte[] getBytes()
	{
		FileInputStream inputStream = null;
		try
		{
		    inputStream = new FileInputStream(file);
			// Example: startOffset 4096 and length 1024 read file bytes 4096 through 5119 into a
			// fresh array.
			byte[] buffer = new byte[length];
			long bytesSkipped = inputStream.skip(startOffset);
			// A skip shorter than requested is treated as failure instead of reading from the
			// wrong position.
			if (startOffset != bytesSkipped)
			{
			    throw new RuntimeException("could not skip to correct position");
			}
			// A single read call must fill the whole buffer; any shorter result, including -1 at
			// end of file, throws with the count in the message.
			int bytesRead = inputStream.read(buffer);
            if (bytesRead != length)
            {
                throw new RuntimeException(getReadFailMessage() + " result:" + bytesRead);
            }
			return buffer;
		}
		catch (IOException e)
		{
			// IOExceptions are rethrown unchecked with the cause kept; the finally block passes
			// the stream to FileUtil for closing on every path, including when it is still null.
			throw new RuntimeException(getReadFailMessage(), e);
		} finally {
            FileUtil.closeFileInputStream(inputStream);
        }
	}

	public File getFile() {
		return file;
	}

    private String getReadFailMessage()
    {
        return "Failed to read " + length + " bytes from " + file + " at offset " + startOffset;
    }

    @Override
    public ChunkHash getHash() {
        return hash;
    }

    @Override
    public int getLength() {
        return this.length;
    }

    public long getStartOffset() {
        return this.startOffset;
    }

    @Override
    public int getCompressedLength() {
        return this.compressedLength;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((hash == null) ? 0 : hash.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // Equal to any Chunk with a matching hash once the superclass check passes; file, offset
        // and length are not compared here.
        if (!super.equals(obj))
            return false;
        if (!(obj instanceof Chunk)) {
            return false;
        }
        Chunk other = (Chunk) obj;
        if (hash == null) {
            if (other.getHash() != null)
                return false;
        } else if (!hash.equals(other.getHash()))
            return false;
        return true;
    }

}
