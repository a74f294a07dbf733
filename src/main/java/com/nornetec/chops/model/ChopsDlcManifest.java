/*
 * Mutable description of one DLC release: its key, the files it contains (each a list of chunks of
 * type T), flags, localization property sets and the keys of chained DLCs. Jackson ignores unknown
 * JSON properties and skips the @JsonIgnore accessors, which derive version, name, binding key and
 * file package name from the key. Constructors and the list setters copy incoming collections into
 * new ArrayLists, and list getters return immutable copies; setFlags alone stores the caller's
 * list. Equality and hashing use files, flags and key only.
 */
package com.nornetec.chops.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.nornetec.arielle.model.Version;
import com.nornetec.chops.types.ChopsDlcFlag;
import com.nornetec.chops.values.ChopsDlcKey;
import com.nornetec.chops.values.ChopsDlcToProductBindingKey;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChopsDlcManifest<T extends Chunk> implements ChopsManifest {

    /**
     * Every constructor overwrites this initial value, and the no-arg constructor sets it to null.
     */
    private ChopsDlcKey key = ChopsDlcKey.UNKNOWN_INSTANCE;

    private ArrayList<ChopsFile<T>> chopsFiles = new ArrayList<>();

    private ArrayList<ChopsDlcFlag> flags;

    private ArrayList<Properties> localizations;

    private ArrayList<ChopsDlcKey> chainedDlcs;


    /**
     * Unlike setKey, this constructor does not validate dlcKey. A null collection argument throws
     * from the ArrayList copy.
     */
    public ChopsDlcManifest(ChopsDlcKey dlcKey, Collection<ChopsFile<T>> chopsFiles,
                            Collection<ChopsDlcFlag> flags, Collection<Properties> localizations,
                            List<ChopsDlcKey> chainedDlcs) {
        this.key = dlcKey;
        this.chopsFiles = new ArrayList<>(chopsFiles);
        this.flags = new ArrayList<>(flags);
        this.localizations = new ArrayList<>(localizations);
        this.chainedDlcs = new ArrayList<>(chainedDlcs);
    }

    /**
     * Leaves key null and all lists empty. The key becomes valid only through setKey.
     */
    public ChopsDlcManifest() {
        this(null, ImmutableList.of(), ImmutableList.of(), ImmutableList.of(), ImmutableList.of());
    }

    public ChopsDlcManifest(ChopsDlcKey chopsDlcKey) {
        this(chopsDlcKey, ImmutableList.of());
    }

    /**
     * Copies key, flags, localizations and chained DLCs from a manifest of any chunk type, but not
     * its files. The result starts with no files, which must be added with addFile or
     * setChopsFiles.
     */
    public ChopsDlcManifest(ChopsDlcManifest<? extends Chunk> dlc) {
        this(dlc.getKey(), ImmutableList.of(), dlc.flags, dlc.localizations, dlc.chainedDlcs);
    }

    public ChopsDlcManifest(ChopsDlcKey dlcKey, Collection<ChopsFile<T>> chopsFiles) {
        this(dlcKey, chopsFiles, ImmutableList.of(), ImmutableList.of(), ImmutableList.of());
    }

    /**
     * Keeps the caller's list itself rather than a copy, so the caller's later changes show
     * through.
     */
    public void setFlags(ArrayList<ChopsDlcFlag> flags) {
        this.flags = flags;
    }

    public ImmutableList<ChopsDlcFlag> getFlags() {
        return ImmutableList.copyOf(flags);
    }

    public ImmutableList<Properties> getLocalizations() {
        return ImmutableList.copyOf(localizations);
    }

    @Override
    public ChopsDlcKey getKey() {
        return key;
    }

    @JsonIgnore
    public ChopsDlcToProductBindingKey getChopsDlcToProductBindingKey() {
        return key.getChopsDlcToProductBindingKey();
    }

    /**
     * Throws NullPointerException for a null key and IllegalArgumentException for a key whose
     * isValid is false.
     */
    public void setKey(ChopsDlcKey key) {
        Preconditions.checkNotNull(key, "ChopsDlcKey is null");
        Preconditions.checkArgument(key.isValid(), "ChopsDlcKey is not valid " + key);
        this.key = key;
    }

    public ImmutableList<ChopsFile<T>> getChopsFiles() {
        return ImmutableList.copyOf(chopsFiles);
    }

    public void setChopsFiles(List<ChopsFile<T>> chopsFiles) {
        this.chopsFiles = new ArrayList<>(chopsFiles);
    }

    /**
     * Localizations and chained DLCs are left out here and in equals, so manifests differing only
     * in those compare equal.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((chopsFiles == null) ? 0 : chopsFiles.hashCode());
        result = prime * result + ((flags == null) ? 0 : flags.hashCode());
        result = prime * result + ((key != null) ? key.hashCode() : 0);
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
        // Uses instanceof on the raw type, so manifests with different chunk types can be equal
        // when files, flags and key match.
        if (!(obj instanceof ChopsDlcManifest)) {
            return false;
        }
        ChopsDlcManifest<?> other = (ChopsDlcManifest<?>) obj;
        if (chopsFiles == null) {
            if (other.chopsFiles != null) {
                return false;
            }
        } else if (!chopsFiles.equals(other.chopsFiles)) {
            return false;
        }
        if (flags == null) {
            if (other.flags != null) {
                return false;
            }
        } else if (!flags.equals(other.flags)) {
            return false;
        }
        if (key == null) {
            if (other.key != null) {
                return false;
            }
        } else if (!key.equals(other.key)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Shows only the number of files, not the files themselves.
        return "ChopsDlc [key=" + key + ", chopsFiles=" + chopsFiles.size() + ", localizations=" + localizations +
                ", flags=" + flags + "]";
    }

    public void addFile(ChopsFile<T> chopsFile) {
        chopsFiles.add(chopsFile);
    }

    /**
     * Scans in order and returns the first file whose path equals path exactly, or null when none
     * matches. Later files with the same path are never returned.
     */
    public ChopsFile<T> getChopsFile(String path) {
        for (ChopsFile<T> file : chopsFiles) {
            if (file.getPath().equals(path)) {
                return file;
            }
        }
        return null;
    }

    /**
     * Throws NullPointerException while key is null, as it is after the no-arg constructor until
     * setKey runs.
     */
    @JsonIgnore
    public Version getVersion() {
        return getKey().getVersion();
    }

    @JsonIgnore
    public String getDlcName() {
        return getKey().getName();
    }

    public ImmutableList<ChopsDlcKey> getChainedDlcs() {
        return ImmutableList.copyOf(chainedDlcs);
    }

    public void setChainedDlcs(List<ChopsDlcKey> chainedDlcs) {
        this.chainedDlcs = new ArrayList<>(chainedDlcs);
    }

    /**
     * Creates the list if it is null, then appends. Duplicate keys are not checked.
     */
    @JsonIgnore
    public void addChainedDlc(ChopsDlcKey chainedDlc) {
        if (chainedDlcs == null) {
            chainedDlcs = new ArrayList<>();
        }
        chainedDlcs.add(chainedDlc);
    }

    @JsonIgnore
    public String getFilePackageName() {
        return getKey().getFilePackageName();
    }
}
