package com.nornetec.arielle.model;

/**
 * A file of the application with its checksum.
 */
public interface FileInfoItem {

  String getName();

  String getChecksum();
}
