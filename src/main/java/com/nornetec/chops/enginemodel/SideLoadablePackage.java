/*
 * Holds a DLC manifest and the product manifest it belongs to, together with where the package
 * lies on disk: a file plus the name of an entry inside that file. All fields are final and set
 * once by the constructor. The key getters read through the two manifests instead of storing keys
 * of their own.
 */
package com.nornetec.chops.enginemodel;

import com.nornetec.chops.model.ChopsDlcManifest;
import com.nornetec.chops.model.ChopsProductManifest;
import com.nornetec.chops.model.DisembodiedChunk;
import com.nornetec.chops.values.ChopsDlcKey;
import com.nornetec.chops.values.ChopsProductManifestKey;

import java.io.File;

public class SideLoadablePackage {

    /**
     * The file that the DLC is packaged in.
     */
    private final File outerZipFileLocation;

    /**
     * Name of an entry within the outer zip file.
     */
    private final String innerZipEntryName;

    private final ChopsDlcManifest<DisembodiedChunk> dlcManifest;
    private final ChopsProductManifest productManifest;

    public SideLoadablePackage(File outerZipFileLocation, String innerZipEntryName,
                               ChopsDlcManifest<DisembodiedChunk> dlcManifest, ChopsProductManifest productManifest) {
        this.outerZipFileLocation = outerZipFileLocation;
        this.innerZipEntryName = innerZipEntryName;
        this.dlcManifest = dlcManifest;
        this.productManifest = productManifest;
    }

    public ChopsDlcManifest<DisembodiedChunk> getDlcManifest() {
        return dlcManifest;
    }

    /**
     * The key is read from the product manifest on each call, so a null productManifest makes this
     * throw NullPointerException.
     */
    public ChopsProductManifestKey getProductManifestKey() {
        return productManifest.getKey();
    }

    /**
     * Renders the DLC name and version joined by " - ". For example, a manifest named Maps gives
     * "Maps - " followed by its version's string form.
     */
    @Override
    public String toString() {
        return dlcManifest.getDlcName() + " - " + dlcManifest.getVersion();
    }

    public File getOuterZipFileLocation() {
        return outerZipFileLocation;
    }

    public String getInnerZipEntryName() {
        return innerZipEntryName;
    }

    public ChopsProductManifest getProductManifest() {
        return productManifest;
    }

    public ChopsDlcKey getDlcKey() {
        return dlcManifest.getKey();
    }
}
