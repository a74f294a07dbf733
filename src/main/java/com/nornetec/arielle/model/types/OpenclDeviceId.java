/*
 * Immutable wrapper around a non-null OpenCL device id string, with equality and hash code taken
 * from that string alone; OFF_ID is a shared instance for the id "off".
 */
package com.nornetec.arielle.model.types;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

public final class OpenclDeviceId {
  public static final OpenclDeviceId OFF_ID = new OpenclDeviceId("off");

  @Nonnull
  private final String id;

  public OpenclDeviceId(@Nonnull String id) {
    Preconditions.checkNotNull(id);
    this.id = id;
  }

  @Nonnull
  public String getId() {
    return id;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // instanceof is enough here because the class is final, so no subclass can break symmetry.
    if (!(o instanceof OpenclDeviceId)) {
      return false;
    }
    OpenclDeviceId that = (OpenclDeviceId) o;
    return id.equals(that.id);
  }

  @Override
  public int hashCode() {
    return id.hashCode();
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("id", id).toString();
  }
}
