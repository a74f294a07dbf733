package com.nornetec.stubs.server;

import com.nornetec.arielle.model.Version;
import com.nornetec.chops.constants.ChopsConstants;
import com.nornetec.chops.model.ChopsDlcManifest;
import com.nornetec.chops.model.ChopsFile;
import com.nornetec.chops.model.ChopsProductManifest;
import com.nornetec.chops.model.ChopsVersions;
import com.nornetec.chops.model.DisembodiedChunk;
import com.nornetec.chops.model.FileSystemChunk;
import com.nornetec.chops.service.JsonService;
import com.nornetec.chops.service.impl.ChopsServiceConfigLive;
import com.nornetec.chops.service.impl.ChunkHashServiceImpl;
import com.nornetec.chops.service.impl.ScanFilesFromFolder;
import com.nornetec.chops.util.GzipUtil;
import com.nornetec.chops.util.ManifestUtil;
import com.nornetec.chops.values.ChopsDlcKey;
import com.nornetec.chops.values.ChopsManifestKey;
import com.nornetec.chops.values.ChopsProductManifestKey;
import com.nornetec.chops.values.ChopsVersionsKey;
import com.google.common.collect.ImmutableList;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the test-data (DLC) server that the chops engine reads: the versions manifest, the
 * DLC manifests and the chunks, under {@link #CONTEXT}. Content is published from a folder with
 * the project's own tools (ScanFilesFromFolder, ManifestUtil, JsonService, GzipUtil). Manifests
 * are answered as gzip JSON with Content-Type application/json and Content-Encoding gzip, chunks
 * as raw bytes at "chunks/[hash].chunk", and anything else with 403, the repository's "not found".
 */
public final class TestDataRole implements HttpHandler {

    public static final String CONTEXT = "/chops";

    private final JsonService jsonService = new JsonService(new ChopsServiceConfigLive());
    private final Map<String, byte[]> manifests = new ConcurrentHashMap<>();
    private final Map<String, FileSystemChunk> chunks = new ConcurrentHashMap<>();
    private final List<String> dlcNames = new ArrayList<>();

    /**
     * Publishes each sub-folder of folder as a DLC of that name at dlcVersion, all bound to the
     * product manifest productKey, and a versions manifest holding that product manifest.
     */
    public synchronized void publish(File folder, ChopsProductManifestKey productKey, Version dlcVersion) throws IOException {
        ChopsProductManifest product = new ChopsProductManifest(productKey);
        File[] dlcFolders = folder.listFiles(File::isDirectory);
        if (dlcFolders == null) {
            throw new IOException("Not a folder: " + folder);
        }
        Arrays.sort(dlcFolders);
        for (File dlcFolder : dlcFolders) {
            ChopsDlcKey dlcKey = new ChopsDlcKey(dlcFolder.getName(), dlcVersion);
            ChopsDlcManifest<FileSystemChunk> scanned =
                new ScanFilesFromFolder(new ChunkHashServiceImpl(), new ChopsDlcManifest<FileSystemChunk>(dlcKey), dlcFolder).doScan();
            for (ChopsFile<FileSystemChunk> file : scanned.getChopsFiles()) {
                for (FileSystemChunk chunk : file.getChunks()) {
                    chunks.put("/chunks/" + chunk.getHash() + ChopsConstants.CHUNK_FILE_SUFFIX, chunk);
                }
            }
            ChopsDlcManifest<DisembodiedChunk> dlc = ManifestUtil.convertToDisembodiedChunks(scanned);
            putManifest(dlcKey, jsonService.convertChopsManifestToJson(dlc));
            product.addDlc(dlc);
            dlcNames.add(dlcFolder.getName());
        }
        ChopsVersionsKey versionsKey = new ChopsVersionsKey(productKey.getProduct());
        ChopsVersions versions = new ChopsVersions(versionsKey);
        versions.putManifest(product);
        putManifest(versionsKey, jsonService.convertChopsManifestToJson(versions));
    }

    public synchronized ImmutableList<String> getDlcNames() {
        return ImmutableList.copyOf(dlcNames);
    }

    private void putManifest(ChopsManifestKey<?> key, byte[] json) throws IOException {
        manifests.put("/" + key.toFolder() + "/" + key.toFileName(), GzipUtil.gzipBytes(json));
    }

    /**
     * The query (the client's cache-control timestamp) is ignored.
     */
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(CONTEXT.length());
            byte[] body = manifests.get(path);
            if (body != null) {
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.getResponseHeaders().set("Content-Encoding", "gzip");
            } else if (chunks.containsKey(path)) {
                body = chunks.get(path).getBytes();
                exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            } else {
                exchange.sendResponseHeaders(403, -1);
                return;
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }
}
