/*
 * Keeps two separate device lists, one for OpenCL 1.1 and one for 1.2, each an ImmutableList that
 * is replaced wholesale on every change. The add methods build a new list instead of mutating the
 * old one, so a list already returned by a getter is never altered by later additions. Equality
 * and hashing compare both lists in order.
 */
package com.nornetec.arielle.model;

import com.nornetec.arielle.util.StringUtils;
import com.google.common.collect.ImmutableList;

/** OpenCl device information for both OpenCL 1.1 and OpenCL 1.2. */
public class OpenCLDeviceInfo {

  /**
   * Starting empty lets the add methods copy the current list without a null check.
   */
  private ImmutableList<OpenCLDevice> openCL11Devices = ImmutableList.of();
  private ImmutableList<OpenCLDevice> openCL12Devices = ImmutableList.of();


  public ImmutableList<OpenCLDevice> getOpenCL11Devices() {
    return openCL11Devices;
  }

  public ImmutableList<OpenCLDevice> getOpenCL12Devices() {
    return openCL12Devices;
  }

  public void setOpenCL11Devices(ImmutableList<OpenCLDevice> devices) {
    openCL11Devices = devices;
  }

  public void setOpenCL12Devices(ImmutableList<OpenCLDevice> devices) {
    openCL12Devices = devices;
  }

  public void addOpenCL11Device(OpenCLDevice openCLDevice) {
    ImmutableList.Builder<OpenCLDevice> builder = ImmutableList.builder();
    // The new device goes first, so the list runs from newest to oldest: adding A then B yields
    // [B, A]. Guava's builder rejects a null device with a NullPointerException.
    builder.add(openCLDevice);
    builder.addAll(getOpenCL11Devices());
    setOpenCL11Devices(builder.build());
  }

  public void addOpenCL12Device(OpenCLDevice openCLDevice) {
    ImmutableList.Builder<OpenCLDevice> builder = ImmutableList.builder();
    builder.add(openCLDevice);
    builder.addAll(getOpenCL12Devices());
    setOpenCL12Devices(builder.build());
  }


  @Override
  public String toString() {
    return "OpenCLDeviceInfo [openCL11Devices=" + StringUtils.countOrNull(openCL11Devices) +
        ", " + "openCL12Devices=" + StringUtils.countOrNull(openCL12Devices) + "]";
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result =
        prime * result + ((openCL11Devices == null) ? 0 : openCL11Devices.hashCode());
    result =
        prime * result + ((openCL12Devices == null) ? 0 : openCL12Devices.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    OpenCLDeviceInfo other = (OpenCLDeviceInfo) obj;
    // A list can be null only through the setters, and the null checks here keep equality from
    // dereferencing it.
    if (openCL11Devices == null) {
      if (other.openCL11Devices != null) {
        return false;
      }
    } else if (!openCL11Devices.equals(other.openCL11Devices)) {
      return false;
    }
    if (openCL12Devices == null) {
      return (other.openCL12Devices == null);
    } else {
      return openCL12Devices.equals(other.openCL12Devices);
    }
  }
}
