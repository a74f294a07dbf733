/*
 * Collects product manifests under one versions key, storing each by its own manifest key in a
 * sorted map, so putting a manifest with an existing key replaces the earlier one. The lists, key
 * lists and maps it returns are copies built in key order. Equality compares the key plus that
 * ordered manifest list.
 */
package com.nornetec.chops.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.chops.values.ChopsDlcKey;
import com.nornetec.chops.values.ChopsManifestKey;
import com.nornetec.chops.values.ChopsProductManifestKey;
import com.nornetec.chops.values.ChopsVersionsKey;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.TreeMap;

public class ChopsVersions implements ChopsManifest {

    private ChopsVersionsKey key;
    private final TreeMap<ChopsProductManifestKey, ChopsProductManifest> manifests = new TreeMap<>();

    public ChopsVersions() {
    }

    public ChopsVersions(ChopsVersionsKey key) {
        this.key = key;
    }

    public ChopsProductManifest findManifest(ChopsProductManifestKey key) {
        return manifests.get(key);
    }

    public ImmutableList<ChopsProductManifest> getManifests() {
        return ImmutableList.copyOf(manifests.values());
    }

    /**
     * Clears first, so the list fully replaces the stored manifests; when two manifests in the
     * list share a key, the later one is kept.
     */
    public void setManifests(ImmutableList<ChopsProductManifest> manifestsList) {
        manifests.clear();
        for (ChopsProductManifest manifest : manifestsList) {
            putManifest(manifest);
        }
    }

    public void putManifest(ChopsProductManifest productManifest) {
        this.manifests.put(productManifest.getKey(), productManifest);
    }

    public boolean containsManifest(ChopsProductManifestKey key) {
        return manifests.containsKey(key);
    }

    public void removeManifest(ChopsProductManifestKey key) {
        manifests.remove(key);
    }

    @Override
    public ChopsManifestKey getKey() {
        return this.key;
    }

    @JsonIgnore
    public Product getProduct() {
        // Needs a key; after the no-argument constructor this throws NullPointerException until
        // setKey is called.
        return key.getProduct();
    }

    public void setKey(ChopsVersionsKey key) {
        this.key = key;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ChopsVersions that = (ChopsVersions) o;

        if (key != null ? !key.equals(that.key) : that.key != null) {
            return false;
        }
        // Compares manifests as key-ordered lists, so the order in which they were put never
        // affects equality.
        if (!getManifests().equals(that.getManifests())) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = key != null ? key.hashCode() : 0;
        result = 31 * result + getManifests().hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "ChopsVersions [key=" + key + ", manifests=" + this.manifests.values() + "]";
    }

    @JsonIgnore
    public ImmutableList<ChopsProductManifestKey> getManifestKeys() {
        return ImmutableList.copyOf(this.manifests.keySet());
    }

    @JsonIgnore
    public ImmutableMap<ChopsDlcKey, ChopsDlcManifest<DisembodiedChunk>> getAllDlcs() {
        // Merges the direct DLCs of every manifest, in manifest-key order, keyed by DLC key;
        // chained DLCs are left out, and build throws IllegalArgumentException if two manifests
        // hold the same DLC key.
        ImmutableMap.Builder<ChopsDlcKey, ChopsDlcManifest<DisembodiedChunk>> builder = new ImmutableMap.Builder<>();
        for (ChopsProductManifest manifest : this.manifests.values()) {
            manifest.addDlcs(builder);
        }

        return builder.build();
    }

    @JsonIgnore
    public ImmutableMap<ChopsProductManifestKey, ChopsProductManifest> getManifestsMap() {
        return ImmutableMap.copyOf(this.manifests);
    }

}
