package com.nornetec.arielle.model.si;

/**
 * A storage device of the legacy system-info XML: its name and size in bytes.
 */
public class StorageDeviceXmlModel {

    public static final StorageDeviceXmlModel EMPTY_INSTANCE = new StorageDeviceXmlModel("", 0);

    private final String name;
    private final long size;

    public StorageDeviceXmlModel(String name,
            long size) {
        this.name = name;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }
}
