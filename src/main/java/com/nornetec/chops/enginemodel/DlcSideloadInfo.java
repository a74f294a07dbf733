/*
 * Location of a sideloaded DLC that Jackson can read and write: the JsonCreator constructor binds
 * the two JSON properties, and the matching getters write them back under the same names.
 */
package com.nornetec.chops.enginemodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.File;

/**
 * Where a sideloaded DLC lives: the outer .dlc file and the name of its inner package entry.
 */
public class DlcSideloadInfo {

    private final File outerZipFileLocation;
    private final String innerZipEntryName;

    @JsonCreator
    public DlcSideloadInfo(@JsonProperty("outerZipFileLocation") File outerZipFileLocation,
                           @JsonProperty("innerZipEntryName") String innerZipEntryName) {
        this.outerZipFileLocation = outerZipFileLocation;
        this.innerZipEntryName = innerZipEntryName;
    }

    public File getOuterZipFileLocation() {
        return outerZipFileLocation;
    }

    public String getInnerZipEntryName() {
        return innerZipEntryName;
    }

    @Override
    public String toString() {
        // Example: outer file /sdcard/a.dlc with entry pkg gives "/sdcard/a.dlc!pkg".
        return outerZipFileLocation + "!" + innerZipEntryName;
    }
}
