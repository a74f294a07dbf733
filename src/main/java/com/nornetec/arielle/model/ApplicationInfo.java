/*
 * Collects typed information items, per-file information items, OpenCL device information and
 * storage device models. Each list is kept as an immutable list that updates replace as a whole.
 */
package com.nornetec.arielle.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.nornetec.arielle.model.si.StorageDeviceXmlModel;
import com.nornetec.arielle.model.types.InfoItemType;
import com.nornetec.arielle.util.StringUtils;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

public class ApplicationInfo  {

	/**
	 * Holds at most one item per type when filled through setInfo, but setInfoItems accepts any
	 * list.
	 */
	private ImmutableList<InfoItem> infoItems = ImmutableList.of();

	/**
	 * Not serialized to JSON; neither is openCLDeviceInfo.
	 */
	@JsonIgnore
	private ImmutableList<FileInfoItem> fileInfoItems = ImmutableList.of();

	@JsonIgnore
	private OpenCLDeviceInfo openCLDeviceInfo = new OpenCLDeviceInfo();
	
	private ImmutableList<StorageDeviceXmlModel> systemStorageInfo = ImmutableList.of();

	public void setInfo(InfoItem infoItem)
	{
		ImmutableList.Builder<InfoItem> builder = ImmutableList.builder();
		for (InfoItem oldItem : getInfoItems()) {
			// Old items of the same type are dropped and the new one goes to the end: [A, B] with
			// setInfo(A2) gives [B, A2].
			if (infoItem.getType() != oldItem.getType())
				builder.add(oldItem);
		}
		builder.add(infoItem);
		setInfoItems(builder.build());
	}


	public ImmutableList<InfoItem> getInfoItems() {
		return infoItems;
	}

	public void setInfoItems(ImmutableList<InfoItem> infoItems) {
		this.infoItems = infoItems;
	}

	public InfoItem getInfoItem(InfoItemType type) {
		for (InfoItem item : getInfoItems()) {
			// Returns the first match; a null type throws NullPointerException here.
			if (type.equals(item.getType())) {
				return item;
			}
		}
		return null;
	}

	public void setFileInfo(FileInfoItem newFileInfoItem) {
		ImmutableList.Builder<FileInfoItem> builder = ImmutableList.builder();
		// Prepends without removing an earlier entry of the same name; getFileInfoItem returns the
		// first match, so the most recently added entry wins.
		builder.add(newFileInfoItem);
		builder.addAll(getFileInfoItems());
		setFileInfoItems(builder.build());
	}

	public ImmutableList<FileInfoItem> getFileInfoItems() {
		return fileInfoItems;
	}

	public void setFileInfoItems(ImmutableList<FileInfoItem> fileInfoItems) {
		this.fileInfoItems = fileInfoItems;
	}
	
	public FileInfoItem getFileInfoItem(String fileName) {
		// Null or empty names match nothing.
		if (Strings.isNullOrEmpty(fileName)) {
			return null;
		}
		for (FileInfoItem fileInfoItem : getFileInfoItems()) {
			if (fileName.equals(fileInfoItem.getName())) {
				return fileInfoItem;
			}
		}
		return null;
	}
	
	public OpenCLDeviceInfo getOpenCLDeviceInfo() {
		return openCLDeviceInfo;
	}

	public void setOpenCLDeviceInfo(OpenCLDeviceInfo openCLDeviceInfo) {
		this.openCLDeviceInfo = openCLDeviceInfo;
	}


	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashing and equality cover fileInfoItems, infoItems and openCLDeviceInfo.
		result = prime * result + ((fileInfoItems == null) ? 0 : fileInfoItems.hashCode());
		result = prime * result + ((infoItems == null) ? 0 : infoItems.hashCode());
		result = prime * result + ((openCLDeviceInfo == null) ? 0 : openCLDeviceInfo.hashCode());
		return result;
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ApplicationInfo other = (ApplicationInfo) obj;
		if (fileInfoItems == null) {
			if (other.fileInfoItems != null)
				return false;
		} else if (!fileInfoItems.equals(other.fileInfoItems))
			return false;
		if (infoItems == null) {
			if (other.infoItems != null)
				return false;
		} else if (!infoItems.equals(other.infoItems))
			return false;
		if (openCLDeviceInfo == null) {
			if (other.openCLDeviceInfo != null)
				return false;
		} else if (!openCLDeviceInfo.equals(other.openCLDeviceInfo))
			return false;
		return true;
	}


	@Override
	public String toString() {
		// Prints only the list sizes, through countOrNull.
		return "ApplicationInfo [infoItems=" + StringUtils.countOrNull(infoItems) + ", fileInfoItems="
		        + StringUtils.countOrNull(fileInfoItems) + ", openCLDeviceInfo=" + openCLDeviceInfo + "]";
	}


	/**
	 * systemStorageInfo takes no part in equals, hashCode or toString.
	 */
	public ImmutableList<StorageDeviceXmlModel> getSystemStorageInfo() {
		return systemStorageInfo;
	}

	public void setSystemStorageInfo(ImmutableList<StorageDeviceXmlModel> systemStorageInfo) {
		this.systemStorageInfo = systemStorageInfo;
	}
	
	
}
