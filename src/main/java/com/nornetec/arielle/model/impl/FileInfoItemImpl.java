/*
 * Holds a file name and its checksum as a mutable bean filled through setters, with equality and
 * hash over both fields; either field may be null, and two nulls compare equal.
 */
package com.nornetec.arielle.model.impl;

import com.google.common.base.Objects;
import com.nornetec.arielle.model.FileInfoItem;

/**
 * A file name and its checksum, as read from the application info.
 */
public class FileInfoItemImpl implements FileInfoItem {

  private String name;
  private String checksum;

  @Override
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  @Override
  public String getChecksum() {
    return checksum;
  }

  public void setChecksum(String checksum) {
    this.checksum = checksum;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof FileInfoItemImpl)) {
      return false;
    }
    FileInfoItemImpl other = (FileInfoItemImpl) obj;
    return Objects.equal(name, other.name) && Objects.equal(checksum, other.checksum);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(name, checksum);
  }
}
