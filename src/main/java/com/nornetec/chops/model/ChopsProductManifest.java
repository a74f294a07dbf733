/*
 * Holds the DLC manifests that make up one product version, identified by a product-and-version
 * key. Direct DLCs are stored sorted by binding key, and chained DLCs are stored sorted by their
 * full DLC key. Adding or putting a direct DLC drops any chained entry with the same DLC key. A
 * chained DLC is ignored when a direct DLC already holds its binding key. Every change to either
 * map clears the cached parent map, so getChainedDlcParentMap() rebuilds it from both maps on its
 * next call.
 */
package com.nornetec.chops.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.chops.values.ChopsDlcKey;
import com.nornetec.chops.values.ChopsDlcToProductBindingKey;
import com.nornetec.chops.values.ChopsProductManifestKey;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Multimap;

import java.util.Collection;
import java.util.Set;
import java.util.TreeMap;

public class ChopsProductManifest implements ChopsManifest, Comparable<ChopsProductManifest> {

    /**
     * Direct DLCs, one per binding key; TreeMap iteration makes every list, set and map built from
     * it come out in binding-key order.
     */
    private TreeMap<ChopsDlcToProductBindingKey, ChopsDlcManifest<DisembodiedChunk>> dlcs = new TreeMap<ChopsDlcToProductBindingKey, ChopsDlcManifest<DisembodiedChunk>>();
    /**
     * DLCs reached only through chaining, keyed by their full DLC key rather than the binding key,
     * so lookups by binding key must scan all entries.
     */
    private TreeMap<ChopsDlcKey, ChopsDlcManifest<DisembodiedChunk>> chainedDlcs = new TreeMap<ChopsDlcKey, ChopsDlcManifest<DisembodiedChunk>>();
    /**
     * Stays UNKNOWN after the no-argument constructor until setKey is called.
     */
    private ChopsProductManifestKey key = ChopsProductManifestKey.UNKNOWN;

    // comment describing what current version includes
    private String changeNotes = "";

    /**
     * Built on the first call to getChainedDlcParentMap() and then returned by every later call
     * until a DLC or chained DLC is set, added, replaced or removed.
     */
    private volatile ImmutableMultimap<ChopsDlcToProductBindingKey, ChopsDlcToProductBindingKey> chainedDlcParentMap;

    public ChopsProductManifest() {
    }

    public ChopsProductManifest(Product product, Version version) {
        this.key = new ChopsProductManifestKey(product, version);
    }

    public ChopsProductManifest(ChopsProductManifestKey key) {
        this.key = key;
    }

    @JsonIgnore
    public Product getProduct() {
        return key.getProduct();
    }

    @JsonIgnore
    public Version getVersion() {
        return key.getVersion();
    }

    /**
     * Clears the direct DLCs and re-adds each one through addDlc, so two entries with the same
     * binding key in the collection fail with IllegalStateException; chained DLCs stay, except
     * those addDlc removes.
     */
    public void setDlcs(Collection<ChopsDlcManifest<DisembodiedChunk>> dlcCollection) {
        this.dlcs.clear();
        this.chainedDlcParentMap = null;
        for (ChopsDlcManifest<DisembodiedChunk> dlc : dlcCollection) {
            addDlc(dlc);
        }
    }

    @Override
    public ChopsProductManifestKey getKey() {
        return this.key;
    }

    public void setKey(ChopsProductManifestKey key) {
        this.key = key;
    }

    @JsonIgnore
    public ChopsDlcManifest<DisembodiedChunk> getDlc(ChopsDlcToProductBindingKey dlcBindingKey) {
        return dlcs.get(dlcBindingKey);
    }

    @JsonIgnore
    public ChopsDlcManifest<DisembodiedChunk> getChainedDlc(ChopsDlcToProductBindingKey dlcBindingKey) {
        // Linear scan in DLC-key order, returning the first chained DLC whose binding key matches,
        // or null when none does.
        for (ChopsDlcManifest<DisembodiedChunk> manifest : this.chainedDlcs.values()) {
            if (manifest.getChopsDlcToProductBindingKey().equals(dlcBindingKey)) {
                return manifest;
            }
        }
        return null;
    }

    public ImmutableList<ChopsDlcManifest<DisembodiedChunk>> getDlcs() {
        return ImmutableList.copyOf(dlcs.values());
    }

    /**
     * Unlike putDlc, which overwrites, this rejects a second DLC for the same binding key with
     * IllegalStateException; a chained entry under the same DLC key is removed so the DLC is not
     * held as both direct and chained.
     */
    public void addDlc(ChopsDlcManifest<DisembodiedChunk> chopsDlc) {
        ChopsDlcToProductBindingKey key = chopsDlc.getChopsDlcToProductBindingKey();
        Preconditions.checkState(!dlcs.containsKey(key), "Manifest already contains dlc " + key);
        dlcs.put(key, chopsDlc);
        this.chainedDlcs.remove(chopsDlc.getKey());
        this.chainedDlcParentMap = null;
    }

    public void putDlc(ChopsDlcManifest<DisembodiedChunk> dlc) {
        this.dlcs.put(dlc.getChopsDlcToProductBindingKey(), dlc);
        this.chainedDlcs.remove(dlc.getKey());
        this.chainedDlcParentMap = null;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("key", key).add("dlcs", dlcs.values())
                .add("chainedDlcs", chainedDlcs.values()).add("changeNotes", changeNotes).toString();
    }

    /**
     * Removes only when the stored DLC's full key matches, as containsDlc checks; a different DLC
     * under the same binding key makes this throw IllegalStateException. Chained DLCs are not
     * touched.
     */
    public void removeDlc(ChopsDlcKey key) {
        Preconditions.checkState(containsDlc(key), "Manifest does not contain dlc " + key);
        dlcs.remove(key.getChopsDlcToProductBindingKey());
        this.chainedDlcParentMap = null;
    }

    /**
     * True only when a DLC is stored under the key's binding key and that DLC's own key equals the
     * given key, so a different DLC sharing the binding key yields false.
     */
    public boolean containsDlc(ChopsDlcKey chopsDlcKey) {
        ChopsDlcToProductBindingKey bindingKey = chopsDlcKey.getChopsDlcToProductBindingKey();
        if (dlcs.containsKey(bindingKey)) {
            ChopsDlcManifest<DisembodiedChunk> dlc = dlcs.get(bindingKey);
            return dlc.getKey().equals(chopsDlcKey);
        } else
            return false;
    }

    @JsonIgnore
    public ImmutableList<ChopsDlcKey> getDlcKeys() {
        ImmutableList.Builder<ChopsDlcKey> keysBuilder = ImmutableList.builder();
        for (ChopsDlcManifest<DisembodiedChunk> dlc : dlcs.values()) {
            keysBuilder.add(dlc.getKey());
        }
        return keysBuilder.build();
    }

    @JsonIgnore
    public ImmutableSet<ChopsDlcKey> getDlcKeySet() {
        // Unlike getDlcKeys, DLCs sharing one key collapse to a single entry, in order of first
        // appearance.
        ImmutableSet.Builder<ChopsDlcKey> keysBuilder = ImmutableSet.builder();
        for (ChopsDlcManifest<DisembodiedChunk> dlc : dlcs.values()) {
            keysBuilder.add(dlc.getKey());
        }
        return keysBuilder.build();
    }

    public String getChangeNotes() {
        return changeNotes;
    }

    public void setChangeNotes(String changeNotes) {
        this.changeNotes = changeNotes;
    }

    @Override
    public int compareTo(ChopsProductManifest other) {
        // Orders by key alone, so two manifests with the same key but different DLCs or notes
        // compare as 0 while equals returns false.
        return this.key.compareTo(other.key);
    }

    @JsonIgnore
    public String getFilePackageName() {
        return getKey().getFilePackageName();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ChopsProductManifest that = (ChopsProductManifest) o;

        // Compares change notes, direct DLCs and key only; chained DLCs and the cached parent map
        // play no part, matching hashCode.
        if (changeNotes != null ? !changeNotes.equals(that.changeNotes) : that.changeNotes != null)
            return false;
        if (!dlcs.equals(that.dlcs)) {
            return false;
        }
        if (key != null ? !key.equals(that.key) : that.key != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = key != null ? key.hashCode() : 0;
        result = 31 * result + dlcs.hashCode();
        result = 31 * result + (changeNotes != null ? changeNotes.hashCode() : 0);
        return result;
    }

    @JsonIgnore
    public ImmutableSet<ChopsFile<DisembodiedChunk>> getFilesFromAllDlcs() {
        // A file shared by several direct DLCs appears once in the set; files of chained DLCs are
        // not included.
        ImmutableSet.Builder<ChopsFile<DisembodiedChunk>> filesInVersion = ImmutableSet.builder();
        for (ChopsDlcManifest<DisembodiedChunk> dlc : dlcs.values()) {
            for (ChopsFile<DisembodiedChunk> file : dlc.getChopsFiles()) {
                filesInVersion.add(file);
            }
        }
        return filesInVersion.build();
    }

    @JsonIgnore
    public void addDlcs(ImmutableMap.Builder<ChopsDlcKey, ChopsDlcManifest<DisembodiedChunk>> builder) {
        // Puts entries into the caller's builder keyed by full DLC key; ImmutableMap.Builder.build
        // throws on duplicate keys, so the caller's build fails if any of these keys was already
        // put.
        for (ChopsDlcManifest<DisembodiedChunk> dlc : dlcs.values()) {
            builder.put(dlc.getKey(), dlc);
        }
    }

    @JsonIgnore
    public void addChainedDlcs(ImmutableMap.Builder<ChopsDlcKey, ChopsDlcManifest<DisembodiedChunk>> builder) {
        for (ChopsDlcManifest<DisembodiedChunk> dlc : chainedDlcs.values()) {
            builder.put(dlc.getKey(), dlc);
        }
    }

    @JsonIgnore
    public ImmutableMap<ChopsDlcKey, ChopsDlcManifest<DisembodiedChunk>> getAllKnownDlcs() {
        // Direct DLCs go in first, then chained ones; build throws IllegalArgumentException if a
        // chained DLC shares a DLC key with a direct one.
        ImmutableMap.Builder<ChopsDlcKey, ChopsDlcManifest<DisembodiedChunk>> builder = new ImmutableMap.Builder<>();
        addDlcs(builder);
        addChainedDlcs(builder);

        return builder.build();
    }

    @JsonIgnore
    public Set<ChopsDlcToProductBindingKey> getBindingKeys() {
        // Returns the live key view of the direct-DLC map, not a copy; removing through it changes
        // this manifest without clearing the cached parent map.
        return this.dlcs.keySet();
    }

    public ImmutableList<ChopsDlcManifest<DisembodiedChunk>> getChainedDlcs() {
        return ImmutableList.copyOf(this.chainedDlcs.values());
    }

    /**
     * Adds to the existing chained DLCs without clearing them; each goes through addChainedDlc, so
     * one whose binding key is held directly is skipped, and a repeated DLC key overwrites the
     * earlier entry.
     */
    public void setChainedDlcs(Collection<ChopsDlcManifest<DisembodiedChunk>> dlcs) {
        for (ChopsDlcManifest<DisembodiedChunk> dlc : dlcs) {
            addChainedDlc(dlc);
        }
    }

    @JsonIgnore
    public void addChainedDlc(ChopsDlcManifest<DisembodiedChunk> dlc) {
        if (this.dlcs.containsKey(dlc.getChopsDlcToProductBindingKey()))
            return;
        this.chainedDlcs.put(dlc.getKey(), dlc);
        this.chainedDlcParentMap = null;
    }

    @JsonIgnore
    private void getChainedDlcParentMap(Multimap<ChopsDlcToProductBindingKey, ChopsDlcToProductBindingKey> result,
            ChopsDlcManifest<DisembodiedChunk> dlc) {

        // For each DLC key that dlc lists as chained, records dlc's binding key as a parent of
        // that key's binding key, skipping a pair already present so each child-parent pair
        // appears once.
        ChopsDlcToProductBindingKey parentBindingKey = dlc.getChopsDlcToProductBindingKey();
        for (ChopsDlcKey chopsDlcKey : dlc.getChainedDlcs()) {
            ChopsDlcToProductBindingKey bindingKey = chopsDlcKey.getChopsDlcToProductBindingKey();
            if (!result.containsEntry(bindingKey, parentBindingKey))
                result.put(bindingKey, parentBindingKey);
        }
    }

    @JsonIgnore
    public ImmutableMultimap<ChopsDlcToProductBindingKey, ChopsDlcToProductBindingKey> getChainedDlcParentMap() {
        if (this.chainedDlcParentMap != null)
            return this.chainedDlcParentMap;

        // Example: direct DLC with binding a lists chained keys X and Y, and chained DLC X with
        // binding x lists Y; the result maps x to [a] and y to [a, x], because direct DLCs are
        // visited first and the linked multimap keeps insertion order.
        Multimap<ChopsDlcToProductBindingKey, ChopsDlcToProductBindingKey> result = LinkedListMultimap.create();
        for (ChopsDlcManifest<DisembodiedChunk> dlc : this.dlcs.values()) {
            getChainedDlcParentMap(result, dlc);
        }

        for (ChopsDlcManifest<DisembodiedChunk> dlc : this.chainedDlcs.values()) {
            getChainedDlcParentMap(result, dlc);
        }

        // ImmutableMultimap.copyOf keeps the linked multimap's key and value order in the cached
        // copy.
        this.chainedDlcParentMap = ImmutableMultimap.copyOf(result);

        return this.chainedDlcParentMap;
    }

}
