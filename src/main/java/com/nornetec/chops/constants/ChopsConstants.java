/*
 * Shared names, file suffixes and sizes for sideloaded DLC packages, their chunk files and their
 * SHA-256 hashes.
 */
package com.nornetec.chops.constants;

public class ChopsConstants {

    public static final String DEFAULT_SIDELOADING_FOLDER_NAME = "packages";
    public static final String SIDELOADING_FILE_SUFFIX = ".dlc";
    public static final String INNER_SIDELOADING_FILE_SUFFIX = ".fmpkg";
    public static final String INNER_SIDELOADING_FILE_HASH_SUFFIX = ".fmpkg.sha";
    public static final String CHUNK_HASH_ALGORITHM = "SHA-256";
    public static final String CHUNK_FILE_SUFFIX = ".chunk";
    /**
     * 128 * 1024 = 131072 bytes, or 128 KiB per chunk.
     */
    public static final int DEFAULT_CHUNK_SIZE = 128 * 1024;
    public static final String JSON_FILE_SUFFIX = ".json";
    public static final String MANIFEST_FILE_SUFFIX = ".manifest";
    public static final CharSequence FILE_SEPARATOR = "/";
    public static final String DLC_SUBFOLDER_UNDER_ROOT_FOLDER_NAME = "dlc";
    /**
     * 256 bits / 8 = 32 bytes, the length of one digest made with CHUNK_HASH_ALGORITHM.
     */
    public static final int HASH_BYTES = 256 / 8; // SHA-256
}
