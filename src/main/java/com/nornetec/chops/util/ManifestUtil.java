/*
 * Static helpers over DLC manifests: re-typing a manifest so all its chunks are DisembodiedChunk,
 * flattening chunks into one list, and collecting keys, names and key-to-manifest maps from groups
 * of manifests. The key, name and map helpers accept only DisembodiedChunk manifests, so a
 * manifest with another chunk type has to pass through convertToDisembodiedChunks first.
 */
package com.nornetec.chops.util;

import com.nornetec.chops.model.ChopsDlcManifest;
import com.nornetec.chops.model.ChopsFile;
import com.nornetec.chops.model.Chunk;
import com.nornetec.chops.model.DisembodiedChunk;
import com.nornetec.chops.values.ChopsDlcKey;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class ManifestUtil {

	public static ChopsDlcManifest<DisembodiedChunk> convertToDisembodiedChunks(ChopsDlcManifest<? extends Chunk> dlcWithUknownChunkType) {
		// Each source chunk is rewrapped as a DisembodiedChunk and added file by file in the
		// source's order.
		ChopsDlcManifest<DisembodiedChunk> copyWithDisembodiedChunks = new ChopsDlcManifest<>(dlcWithUknownChunkType);
		for (ChopsFile<? extends Chunk> fileWithWrongTypeChunks : dlcWithUknownChunkType.getChopsFiles()) {
			ChopsFile<DisembodiedChunk> fileWithDisembodiedChunks = new ChopsFile<>(fileWithWrongTypeChunks);
			for(Chunk chunk : fileWithWrongTypeChunks.getChunks()) {
				fileWithDisembodiedChunks.addChunk(new DisembodiedChunk(chunk));
			}
			copyWithDisembodiedChunks.addFile(fileWithDisembodiedChunks);
		}
		return copyWithDisembodiedChunks;
	}

	public static <T extends Chunk> ArrayList<T> getChunksInArrayList(ChopsDlcManifest<T> manifest) {
		// Chunks of all files are appended file by file, so the list keeps manifest order and a
		// manifest without files yields an empty list.
		ArrayList<T> chunks = new ArrayList<>();
		for (ChopsFile<T> file : manifest.getChopsFiles()) {
			for (T chunk : file.getChunks()) {
				chunks.add(chunk);
			}
		}
		return chunks;
	}

	public static ImmutableSet<ChopsDlcKey> getKeys(Iterable<ChopsDlcManifest<DisembodiedChunk>> manifests) {
		// The set drops equal keys, so two manifests with the same key contribute one entry.
		ImmutableSet.Builder<ChopsDlcKey> keys = new ImmutableSet.Builder<>();
		for(ChopsDlcManifest<DisembodiedChunk> manifest : manifests) {
			keys.add(manifest.getKey());
		}
		return keys.build();
	}

	public static ImmutableSet<ChopsDlcKey> getKeys(ChopsDlcManifest<DisembodiedChunk> manifest) {
		return ImmutableSet.of(manifest.getKey());
	}

	public static ImmutableMap<ChopsDlcKey, ChopsDlcManifest<DisembodiedChunk>> toMapFilteringDupes(Iterable<ChopsDlcManifest<DisembodiedChunk>> manifests) {
		// Remembers the first manifest seen per DLC name: a later manifest equal to it is skipped,
		// and a different one with the same name throws. Example: inputs A, A, B with distinct
		// names give a two-entry map, while A and a changed A give an exception.
		HashMap<String, ChopsDlcManifest<DisembodiedChunk>> dlcVersionConflictCheck = new HashMap<>();
		ImmutableMap.Builder<ChopsDlcKey, ChopsDlcManifest<DisembodiedChunk>> builder = new ImmutableMap.Builder<>();
		for (ChopsDlcManifest<DisembodiedChunk> manifest : manifests) {
			if(dlcVersionConflictCheck.containsKey(manifest.getDlcName())) {
				ChopsDlcManifest<DisembodiedChunk> prevVersion = dlcVersionConflictCheck.get(manifest.getDlcName());
				if (!prevVersion.equals(manifest)) {
					throw new IllegalArgumentException("Can't store 2 different dlcs with same name "
							+ manifest.getDlcName() + " to map.\n" + prevVersion + "\n  vs\n" + manifest);
				}
			} else {
				dlcVersionConflictCheck.put(manifest.getDlcName(), manifest);
				builder.put(manifest.getKey(), manifest);
			}
		}
		// Guava's build still throws IllegalArgumentException if two manifests with different
		// names share a key.
		return builder.build();
	}
	
	public static ImmutableMap<ChopsDlcKey, ChopsDlcManifest<DisembodiedChunk>> toMap(Collection<ChopsDlcManifest<DisembodiedChunk>> manifests) {
		// Unlike toMapFilteringDupes there is no name check, and any repeated key makes build
		// throw.
		ImmutableMap.Builder<ChopsDlcKey, ChopsDlcManifest<DisembodiedChunk>> builder = new ImmutableMap.Builder<>();
		for (ChopsDlcManifest<DisembodiedChunk> manifest : manifests) {
			builder.put(manifest.getKey(), manifest);
		}
		return builder.build();
	}

	public static ImmutableSet<String> getDlcNames(Collection<ChopsDlcManifest<DisembodiedChunk>> dlcManifests) {
		ImmutableSet.Builder<String> names = ImmutableSet.builder();
		for (ChopsDlcManifest<DisembodiedChunk> dlcManifest : dlcManifests) {
			names.add(dlcManifest.getDlcName());
		}
		return names.build();
	}

	public static ImmutableList<String> getDlcNamesFromKeys(Collection<ChopsDlcKey> dlcsKeys) {
		// A list rather than a set, so duplicate names and input order are kept.
		ImmutableList.Builder<String> names = ImmutableList.builder();
		for (ChopsDlcKey dlcManifest : dlcsKeys) {
			names.add(dlcManifest.getName());
		}
		return names.build();
	}


}
