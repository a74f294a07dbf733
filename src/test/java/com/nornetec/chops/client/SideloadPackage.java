/*
 * Builds a sideload package in two zip layers. It scans a DLC folder into a manifest with chunk
 * hashes, adds that to a new product manifest, zips both manifests and the scanned files in
 * memory, then writes an outer zip holding those bytes and a signature computed over exactly them.
 * The inner zip must be closed before its bytes are taken and signed.
 */
package com.nornetec.chops.client;

import com.nornetec.chops.model.ChopsDlcManifest;
import com.nornetec.chops.model.ChopsFile;
import com.nornetec.chops.model.ChopsProductManifest;
import com.nornetec.chops.model.DisembodiedChunk;
import com.nornetec.chops.model.FileSystemChunk;
import com.nornetec.chops.service.JsonService;
import com.nornetec.chops.service.impl.ChopsServiceConfigLive;
import com.nornetec.chops.service.impl.ChunkHashServiceImpl;
import com.nornetec.chops.service.impl.ScanFilesFromFolder;
import com.nornetec.chops.util.ManifestUtil;
import com.nornetec.chops.util.SignatureUtils;
import com.nornetec.chops.values.ChopsDlcKey;
import com.nornetec.chops.values.ChopsProductManifestKey;
import com.google.common.io.ByteSource;
import com.google.common.io.Files;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.PrivateKey;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes a signed sideload package of one DLC folder, as the publishing tools would: an outer zip
 * of the inner package and its signature; the inner zip holds the two manifests, then the DLC's
 * files.
 */
public final class SideloadPackage {

    /**
     * Only the static write method is used; no instances.
     */
    private SideloadPackage() {
    }

    public static File write(File dlcFolder, ChopsDlcKey dlcKey, ChopsProductManifestKey productKey, File sideloadDir,
                      PrivateKey key) throws IOException {
        JsonService json = new JsonService(new ChopsServiceConfigLive());
        String name = dlcKey.getName();
        // The folder scan yields FileSystemChunk entries, converted to DisembodiedChunk, the chunk
        // type the product manifest and the JSON conversion take here.
        ChopsDlcManifest<DisembodiedChunk> dlc = ManifestUtil.convertToDisembodiedChunks(new ScanFilesFromFolder(
            new ChunkHashServiceImpl(), new ChopsDlcManifest<FileSystemChunk>(dlcKey), dlcFolder).doScan());
        ChopsProductManifest product = new ChopsProductManifest(productKey);
        product.addDlc(dlc);

        ByteArrayOutputStream inner = new ByteArrayOutputStream();
        // Closing the zip writes its central directory, so the bytes are read only after this
        // block ends.
        try (ZipOutputStream zip = new ZipOutputStream(inner)) {
            putEntry(zip, "dlc.manifest", json.convertChopsManifestToJson(dlc));
            putEntry(zip, "product.manifest", json.convertChopsManifestToJson(product));
            // Each file goes under the DLC name as prefix, in manifest order, after the two
            // manifests.
            for (ChopsFile<DisembodiedChunk> file : dlc.getChopsFiles()) {
                putEntry(zip, name + "/" + file.getPath(), Files.toByteArray(new File(dlcFolder, file.getPath())));
            }
        }
        byte[] innerBytes = inner.toByteArray();
        // Named <package name>-<DLC name>.dlc in the sideload folder; FileOutputStream overwrites
        // an existing file of that name.
        File pkg = new File(sideloadDir, productKey.getFilePackageName() + "-" + name + ".dlc");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pkg))) {
            putEntry(zip, name + ".fmpkg", innerBytes);
            // The signature is over innerBytes, the same array stored in the entry above, so the
            // stored package and the signature always match.
            putEntry(zip, name + ".fmpkg.sha", SignatureUtils.sign(key, ByteSource.wrap(innerBytes)));
        }
        return pkg;
    }

    private static void putEntry(ZipOutputStream zip, String name, byte[] bytes) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(bytes);
        zip.closeEntry();
    }
}
