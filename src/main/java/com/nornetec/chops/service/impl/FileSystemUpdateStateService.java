/*
 * Keeps local update state for DLC content on disk under one root directory: per-key update state
 * as JSON files, installed DLC manifests as ".manifest" files in a "dlc" subfolder, and each DLC's
 * files in a folder of the same name beside its manifest. Installed content is checked against a
 * manifest by existence and byte length only, and local file data is hashed chunk by chunk so
 * callers can see which chunks are already present. A separate side-loading root is searched for
 * ".dlc" archives; each is an outer zip of ".fmpkg" inner zips with matching ".fmpkg.sha"
 * signature entries, and every inner zip must pass its signature check before its two manifests
 * are read into a SideLoadablePackage. Many read and write failures are logged and turned into
 * default, empty or false results rather than thrown.
 */
package com.nornetec.chops.service.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.nornetec.arielle.util.ResourceUtil;
import com.nornetec.chops.engine.impl.UpdateStateModel;
import com.nornetec.chops.enginemodel.SideLoadablePackage;
import com.nornetec.chops.model.ChopsDlcManifest;
import com.nornetec.chops.model.ChopsFile;
import com.nornetec.chops.model.ChopsProductManifest;
import com.nornetec.chops.model.Chunk;
import com.nornetec.chops.model.DisembodiedChunk;
import com.nornetec.chops.model.FileSystemChunk;
import com.nornetec.chops.progress.UpdateProgressModel;
import com.nornetec.chops.service.ChunkHashService;
import com.nornetec.chops.service.JsonService;
import com.nornetec.chops.service.UpdateStateService;
import com.nornetec.chops.util.SignatureUtils;
import com.nornetec.chops.values.ChopsDlcKey;
import com.nornetec.chops.values.ChopsProductManifestKey;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.io.ByteStreams;
import com.google.common.io.Files;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Two roots are held apart: fileRoot for state, manifests and installed files, and
 * sideLoadingRoot, which is only searched for side-loadable archives.
 */
public class FileSystemUpdateStateService implements UpdateStateService
{
    /**
     * Used only for UpdateStateModel JSON; DLC and product manifests go through jsonService
     * instead.
     */
    private final ObjectMapper mapper = new ObjectMapper();
    private final File fileRoot;
    /**
     * Searched recursively, at most five directory levels deep, in getSideLoadableFiles.
     */
    private final File sideLoadingRoot;
    private final JsonService jsonService;
    /**
     * Hashes the bytes of each local chunk in fillChunkSetsForFile so they can be compared with
     * remote chunk hashes.
     */
    private final ChunkHashService chunkHashService;

    private static final Logger logger = LoggerFactory.getLogger(FileSystemUpdateStateService.class);

    public FileSystemUpdateStateService(File fileRoot, File sideloadingRoot, JsonService jsonService, ChunkHashService chunkHashService)
    {
        this.fileRoot = fileRoot;
        this.sideLoadingRoot = sideloadingRoot;
        this.jsonService = jsonService;
        this.chunkHashService = chunkHashService;
    }

    @Override
    public File getUpdateFileRootPath()
    {
        return fileRoot;
    }

    @Override
    public UpdateStateModel getUpdateState(ChopsDlcKey key)
    {
        // Default model for the key, returned unchanged when no readable state file exists or
        // parsing fails.
        UpdateStateModel model = new UpdateStateModel(key);
        try
        {
            // Same path that setUpdateState writes: the key name plus ".json", directly under
            // fileRoot.
            File file = new File(fileRoot, key.getName() + ".json");
            if (file.canRead())
            {
                model = mapper.readValue(file, UpdateStateModel.class);
            }
        }
        catch (IOException e)
        {
            // The error is not rethrown; the caller gets the default model built above.
            logger.warn("reading chops update model failed", e);
        }

        return model;
    }

    @Override
    public void setLocalManifest(ChopsDlcManifest<DisembodiedChunk> dlc) throws IOException
    {
        // mkdir creates only this one level, so if fileRoot itself is missing the call fails and
        // the IOException is thrown.
        File dlcDirectory = new File(fileRoot, "dlc");
        if(!dlcDirectory.exists() && !dlcDirectory.mkdir())
            throw new IOException("could not create folder " + dlcDirectory.getAbsolutePath());

        // Stored as "<dlcName>.manifest", replacing any earlier manifest of that name;
        // getInstalledDlcNames strips this suffix back off.
        File file = new File(dlcDirectory, dlc.getDlcName() + ".manifest");
        Files.write(jsonService.convertChopsManifestToJson(dlc), file);
    }

    @Override
    public ChopsDlcManifest<DisembodiedChunk> getInstalledManifest(String dlcName) throws IOException
    {
        File dlcDirectory = new File(fileRoot, "dlc");
        File file = new File(dlcDirectory, dlcName + ".manifest");
        // A missing manifest yields null, which getInstalledManifests skips.
        if (file.exists())
        {
            FileInputStream json = new FileInputStream(file);
            try
            {
                return jsonService.deserializeChopsDlcManifest(json);
            }
            finally
            {
                // Closed in finally so the file handle is released even when deserialization
                // throws.
                json.close();
            }
        }
        else
        {
            return null;
        }
    }

    @Override
    public boolean checkInstalledManifest(ChopsDlcManifest<DisembodiedChunk> dlc) throws IOException
    {
        // Checks run in order: manifest file, then the DLC folder, then every listed file for
        // existence, being a regular file and matching the manifest length. The first failure
        // returns false; contents are not hashed, and a manifest with no files passes once the
        // folder exists.
        String dlcName = dlc.getDlcName();
        File dlcDirectory = new File(fileRoot, "dlc");
        File file = new File(dlcDirectory, dlcName + ".manifest");
        if (checkFileExists(dlcName, file) && checkIsFile(dlcName, file))
        {
            File dlcRoot = new File(dlcDirectory, dlcName);
            if(checkFileExists(dlcName, dlcRoot) && checkIsDirectory(dlcName, dlcRoot))
            {
                for (ChopsFile<DisembodiedChunk> chopsFile : dlc.getChopsFiles())
                {
                    File f = new File(dlcRoot, chopsFile.getPath());
                    // The && chain short-circuits, so only the first failing check for a file logs
                    // its reason.
                    if (checkFileExists(dlcName, f) &&
                        checkIsFile(dlcName, f) &&
                        checkLength(dlcName, f, chopsFile.getLength()))
                    {
                        continue;
                    }
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Each check helper logs its own error and returns a boolean so the callers can chain them
     * with &&.
     */
    private boolean checkLength(String dlcName, File file, long length)
    {
        if (file.length() != length)
        {
            logger.error("checking {}: file {} is not of wrong length {} != {} bytes", dlcName, file.getAbsolutePath(), file.length(), length);
            return false;
        }
        return true;
    }

    private boolean checkIsDirectory(String dlcName, File file)
    {
        if (!file.isDirectory())
        {
            logger.error("checking {}: file {} is not a directory", dlcName, file.getAbsolutePath());
            return false;
        }
        return true;
    }

    private boolean checkIsFile(String dlcName, File file)
    {
        if (!file.isFile())
        {
            logger.error("checking {}: file {} is not a file", dlcName, file.getAbsolutePath());
            return false;
        }
        return true;
    }

    private boolean checkFileExists(String dlcName, File file)
    {
        if (!file.exists())
        {
            logger.error("checking {}: file {} is missing", dlcName, file.getAbsolutePath());
            return false;
        }
        return true;
    }

    @Override
    public List<String> getInstalledDlcNames()
    {
        // Unlike setLocalManifest this uses mkdirs, which also creates a missing fileRoot; failure
        // is thrown unchecked because the method declares no IOException.
        File dlcDirectory = new File(fileRoot, "dlc");
        if (!dlcDirectory.exists())
        {
            if (!dlcDirectory.mkdirs())
            {
                throw new RuntimeException("Could not create dlc root file at path " + dlcDirectory.getAbsolutePath());
            }
        }
        List<String> matches = new ArrayList<>();
        // listFiles returns null on an I/O error, which leaves the result empty instead of
        // throwing.
        File[] files = dlcDirectory.listFiles();
        if (files != null)
        {
            for (File file : files)
            {
                String name = file.getName();
                if (name.endsWith(".manifest"))
                {
                    // For example "maps.manifest" gives "maps"; the DLC content folders have no
                    // suffix and are ignored. Order follows listFiles and is not sorted.
                    matches.add(name.substring(0, name.length() - ".manifest".length()));
                }
            }
        }
        logger.trace("local dlc names {}", matches);
        return matches;
    }

    @Override
    public ImmutableMap<ChopsDlcKey, ChopsDlcManifest<DisembodiedChunk>> getInstalledManifests() throws IOException
    {
        ImmutableMap.Builder<ChopsDlcKey, ChopsDlcManifest<DisembodiedChunk>> builder = new ImmutableMap.Builder<>();
        // Each name is read back from its file; a manifest gone between listing and reading
        // returns null and is skipped. The map key comes from the manifest content, not the file
        // name, and the ImmutableMap builder throws at build time if two manifests share a key.
        for (String dlcName : getInstalledDlcNames())
        {
            ChopsDlcManifest<DisembodiedChunk> localManifest = getInstalledManifest(dlcName);
            if (localManifest != null)
            {
                builder.put(localManifest.getKey(), localManifest);
            }
        }
        return builder.build();
    }

    @Override
    public ImmutableList<SideLoadablePackage> getSideLoadablePackages(UpdateProgressModel sideloadUpdateModel, ChopsProductManifestKey productManifest)
            throws InterruptedException
    {
        // getSideLoadableFiles already returns an empty list when the root is missing, so
        // computing it before the check below yields the same empty result.
        ImmutableList<File> possibleSideloadables = getSideLoadableFiles(productManifest);
        if (!sideLoadingRoot.exists())
        {
            logger.warn("Sideloadable package root {} does not exist", sideLoadingRoot);
            return ImmutableList.of();
        }
        else
        {
            ImmutableList.Builder<SideLoadablePackage> resultBuilder = new ImmutableList.Builder<>();
            for (File file : possibleSideloadables)
            {
                // Checked between archives so a long scan can be cancelled; the
                // InterruptedException propagates to the caller.
                checkInterrupt();
                // An empty list means the archive was rejected; the reason has already been logged
                // inside.
                List<SideLoadablePackage> sideLoadablePackages = verifyNornetecPackage(file, sideloadUpdateModel);
                if (sideLoadablePackages.size() > 0)
                {
                    logger.trace("accepted as Nornetec package ({})", file.getAbsolutePath());
                    resultBuilder.addAll(sideLoadablePackages);
                }
                else
                {
                    logger.trace("rejected as Nornetec package ({})", file.getAbsolutePath());
                }
            }
            ImmutableList<SideLoadablePackage> result = resultBuilder.build();
            logger.debug("Sideloadable packages found {}", result);
            return result;
        }
    }

    @Override
    public ImmutableList<File> getSideLoadableFiles(ChopsProductManifestKey productManifest)
    {
        if (!sideLoadingRoot.exists())
        {
            logger.warn("Sideloadable package root {} does not exist", sideLoadingRoot);
            return ImmutableList.of();
        }
        else
        {
            ImmutableList.Builder<File> resultBuilder = new ImmutableList.Builder<>();
            String filePackageName = productManifest.getFilePackageName();
            // Level 0 is the root itself and directories at level 5 are not listed, so
            // root/a/b/c/d/x.dlc is found but root/a/b/c/d/e/x.dlc is not.
            recursiveSearch(filePackageName, resultBuilder, sideLoadingRoot, 0, 5);
            return resultBuilder.build();
        }
    }

    /**
     * Adds every file whose name starts with the product's file package name and ends in ".dlc",
     * in listFiles order; for example prefix "prod" matches "prod-2.dlc".
     */
    private static final void recursiveSearch(String fileNamePrefix, ImmutableList.Builder<File> resultBuilder, File directory, int level, int limit)
    {
        if (level < limit)
        {
            logger.trace("searching for sideloading files from {}", directory.getAbsolutePath());
            File[] files = directory.listFiles();
            // listFiles returns null for an unreadable directory; both cases end this branch
            // without error.
            if (files == null || files.length == 0)
                return;
            for (File file : files)
            {
                if (file.isDirectory())
                {
                    recursiveSearch(fileNamePrefix, resultBuilder, file, level + 1, limit);
                }
                else
                {
                    String fileName = file.getName();
                    if (fileName.startsWith(fileNamePrefix) && fileName.endsWith(".dlc"))
                    {
                        logger.info("found sideloading file {}", file.getAbsolutePath());
                        resultBuilder.add(file);
                    }
                }
            }

        }
    }

    private void checkInterrupt() throws InterruptedException
    {
        // isInterrupted only reads the flag and does not clear it, so later checks on the same
        // thread also throw.
        if (Thread.currentThread().isInterrupted())
            throw new InterruptedException("Thread death");
    }

    /**
     * Returns every package of one outer archive or none of them; any failure other than an
     * interrupt is logged and becomes an empty list, so one bad archive never stops the scan of
     * the others.
     */
    private ImmutableList<SideLoadablePackage> verifyNornetecPackage(File outerZipFileLocation, UpdateProgressModel sideloadUpdateModel)
            throws InterruptedException
    {
        ZipFile outerZipFile = null;
        try
        {
            outerZipFile = new ZipFile(outerZipFileLocation);
            PackageEntriesInZip packageEntries = getPackageEntries(outerZipFile);
            // An archive holding only signature entries, or no entries at all, lands here.
            if (packageEntries.entriesByBaseName.size() == 0)
            {
                logger.warn("No dlc entries found inside {}", outerZipFileLocation);
                // In both early rejections no signature check runs for this archive, so the
                // progress model is told to complete its remaining work here.
                sideloadUpdateModel.completeRemaining();
                return ImmutableList.of();
            }
            else if (!verifyPackageEntriesHaveSignatures(packageEntries))
            {
                logger.warn("zip contained inconsistent sets of package files {} and signature files {}", packageEntries.entriesByBaseName.keySet(),
                        packageEntries.sigEntriesByBaseName.keySet());
                sideloadUpdateModel.completeRemaining();
                return ImmutableList.of();
            }
            else
            {
                logger.trace("verifying entries of {}, entries: {}", outerZipFileLocation.getAbsolutePath(), packageEntries.entriesByBaseName.keySet());
                return verifyInnerZipsAndGetPackages(outerZipFileLocation, outerZipFile, packageEntries, sideloadUpdateModel);
            }
        }
        catch (InterruptedException ex)
        {
            // Rethrown first so the general catch below does not swallow a cancellation.
            throw ex;
        }
        catch (Exception ex)
        {
            logger.warn("outerZipFileLocation {} was not a Nornetec software package", outerZipFileLocation.getAbsolutePath(), ex);
            return ImmutableList.of();
        }
        finally
        {
            // Null when the ZipFile constructor itself threw, for example on a file that is not a
            // zip.
            if (outerZipFile != null)
            {
                try
                {
                    outerZipFile.close();
                }
                catch (IOException e)
                {
                    logger.warn("Closing outerZipFile", e);
                }
            }
        }
    }

    private boolean verifyPackageEntriesHaveSignatures(PackageEntriesInZip packageEntries)
    {
        // Every ".fmpkg" needs a ".fmpkg.sha" with the same base name and the reverse; base names
        // {a, b} against {a} are rejected.
        return packageEntries.entriesByBaseName.keySet().equals(packageEntries.sigEntriesByBaseName.keySet());
    }

    private PackageEntriesInZip getPackageEntries(ZipFile zip) throws InterruptedException
    {
        ImmutableMap.Builder<String, ZipEntry> entriesByBaseNameBuilder = ImmutableMap.builder();
        ImmutableMap.Builder<String, ZipEntry> sigEntriesByBaseNameBuilder = ImmutableMap.builder();
        // Any entry with neither suffix, including a directory entry ending in "/", throws and so
        // rejects the whole archive.
        ArrayList<? extends ZipEntry> zipEntries = Collections.list(zip.entries());
        for (ZipEntry entry : zipEntries)
        {
            checkInterrupt();
            String entryName = entry.getName();
            if (entryName.endsWith(".fmpkg"))
            {
                // "a.fmpkg" gives base name "a"; "a.fmpkg.sha" does not end with ".fmpkg", so it
                // falls to the next branch.
                String pkgBaseName = entryName.substring(0, entryName.length() - ".fmpkg".length());
                entriesByBaseNameBuilder.put(pkgBaseName, entry);
            }
            else if (entryName.endsWith(".fmpkg.sha"))
            {
                String pkgBaseName = entryName.substring(0, entryName.length() - ".fmpkg.sha".length());
                sigEntriesByBaseNameBuilder.put(pkgBaseName, entry);
            }
            else
            {
                throw new IllegalArgumentException("zip contained unknown files " + entryName + ", refusing to load package");
            }
        }
        PackageEntriesInZip packageEntries = new PackageEntriesInZip(
                entriesByBaseNameBuilder.build(),
                sigEntriesByBaseNameBuilder.build());
        return packageEntries;
    }

    private ImmutableList<SideLoadablePackage> verifyInnerZipsAndGetPackages(File outerZipFileLocation,
            ZipFile outerZip,
            PackageEntriesInZip packageEntriesInZip,
            UpdateProgressModel sideloadUpdateModel)
            throws InterruptedException, IOException
    {
        // Results follow the iteration order of entriesByBaseName, which is the order the entries
        // appear in the zip.
        ImmutableList.Builder<SideLoadablePackage> results = new ImmutableList.Builder<>();
        for (Map.Entry<String, ZipEntry> packageEntryPair : packageEntriesInZip.entriesByBaseName.entrySet())
        {
            checkInterrupt();
            ZipEntry innerZipPackageEntry = packageEntryPair.getValue();
            String baseName = packageEntryPair.getKey();
            ZipEntry signatureZipEntry = packageEntriesInZip.sigEntriesByBaseName.get(baseName);
            // Every package entry must pass its signature check before its package is built. The
            // first failure throws. verifyNornetecPackage turns that into an empty list, so
            // packages already built from the same outer file are discarded too.
            if (!verifyInnerZipSignatureOk(outerZip, signatureZipEntry, innerZipPackageEntry, sideloadUpdateModel))
            {
                // If any one of contained inner zip packages fails verification, refuse the whole set.
                throw new IllegalArgumentException(String.format(Locale.ROOT,
                        "Entry %s of package %s failed signature check. Skipping whole package.",
                        innerZipPackageEntry.getName(), outerZipFileLocation));
            }
            else
            {
                // Reached only after the signature check, which read the inner zip through its own
                // stream; it is read again from the start here.
                results.add(getSideloadablePackage(outerZipFileLocation, outerZip, innerZipPackageEntry));
            }
        }
        return results.build();
    }

    private SideLoadablePackage getSideloadablePackage(File outerZipFileLocation, ZipFile outerZip, ZipEntry innerZipPackageEntry)
            throws IOException, InterruptedException
    {
        // The inner ".fmpkg" is read as a nested zip straight from the outer archive without
        // extracting it to disk.
        BufferedInputStream bin = new BufferedInputStream(outerZip.getInputStream(innerZipPackageEntry));
        ZipInputStream zipStream = new ZipInputStream(bin);
        ChopsDlcManifest<DisembodiedChunk> dlcManifest = null;
        ChopsProductManifest productManifest = null;
        try
        {
            // Reads entries until both manifests have been seen; reaching the end first throws.
            // Each other entry before that is skipped with a warning, so manifests at the front
            // keep the read short.
            while (true)
            {
                ZipEntry entry = zipStream.getNextEntry();
                if (entry == null)
                {
                    // Throw an exception if we did not find the manifest even though we were supposed to.
                    throw new IllegalArgumentException("Inner zip " + innerZipPackageEntry.getName() + " did not contain required manifest entries");
                }
                checkInterrupt();
                String entryName = entry.getName();
                if (entryName.equals("dlc.manifest"))
                {
                    // Wrapped so that a deserializer closing its input leaves zipStream open for
                    // the next getNextEntry call.
                    dlcManifest = jsonService.deserializeChopsDlcManifest(wrap(zipStream));
                }
                else if (entryName.equals("product.manifest"))
                {
                    productManifest = jsonService.deserializeChopsProductManifest(wrap(zipStream));
                }
                else
                {
                    logger.warn("Dlc inner outerZip {} is not in optimal order. Manifests should be first entries.", outerZip.getName());
                }
                // Stops as soon as both are set, so entries after the manifests are never read.
                if (dlcManifest != null && productManifest != null)
                {
                    break;
                }
            }
            return new SideLoadablePackage(outerZipFileLocation, innerZipPackageEntry.getName(), dlcManifest, productManifest);
        }
        finally
        {
            zipStream.close();
            bin.close();
        }
    }

    private boolean verifyInnerZipSignatureOk(ZipFile outerZip, ZipEntry signatureZipEntry, ZipEntry innerZipZipEntry, UpdateProgressModel sideloadUpdateProgressModel)
            throws IOException
    {
        // Two independent streams from the same ZipFile: the signature entry and the inner zip's
        // bytes.
        InputStream hashStream = outerZip.getInputStream(signatureZipEntry);
        InputStream dataStream = outerZip.getInputStream(innerZipZipEntry);
        logger.trace("verifying signature of {} against {}", innerZipZipEntry.getName(), signatureZipEntry.getName());
        try
        {
            // The public key is loaded from the classpath resource on every call, once per inner
            // package.
            PublicKey publicKey = SignatureUtils.getPublicKey(ResourceUtil.getByteSource("/sideload-verify.der"));
            // The boolean result alone decides whether the package is built; any IOException from
            // reading propagates to verifyNornetecPackage.
            return SignatureUtils.verify(publicKey, dataStream, hashStream, sideloadUpdateProgressModel);
        }
        finally
        {
            dataStream.close();
            hashStream.close();
        }
    }

    /**
     * Wraps the zip stream so that closing the wrapper leaves the zip stream open.
     */
    private InputStream wrap(final ZipInputStream zipStream) throws IOException
    {
        // Only the read methods and available are delegated; close is inherited from InputStream,
        // which does nothing there.
        return new InputStream()
        {

            @Override
            public int read(byte[] b) throws IOException
            {
                return zipStream.read(b);
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException
            {
                return zipStream.read(b, off, len);
            }

            @Override
            public int available() throws IOException
            {
                return zipStream.available();
            }

            @Override
            public int read() throws IOException
            {
                return zipStream.read();
            }
        };
    }

    @Override
    public void setUpdateState(UpdateStateModel updateStateModel)
    {
        try
        {
            // Same path getUpdateState reads: the key name plus ".json" under fileRoot.
            File file = new File(fileRoot, updateStateModel.getKey().getName() + ".json");
            // Parent directories are created first because writeValue does not create missing
            // folders.
            if (!file.exists())
            {
                if (!file.getParentFile().exists())
                {
                    if (!file.getParentFile().mkdirs())
                    {
                        throw new IOException("could not create a directory " + file.getParentFile().getAbsolutePath());
                    }
                }
                if (!file.createNewFile())
                {
                    throw new IOException("could not create a new file " + file.getAbsolutePath());
                }
            }
            // Replaces the whole file contents with the serialized model.
            mapper.writeValue(file, updateStateModel);
        }
        catch (Exception e)
        {
            // Failures are only logged, so callers cannot tell whether the state was stored.
            logger.warn("storing chops update model failed", e);
        }
    }

    @Override
    public void fillChunkSets(Set<FileSystemChunk> whatWeHave, ChopsDlcManifest<? extends Chunk> dlc)
    {
        // Adds to the caller's set; the per-file booleans are ignored, and a file that fails
        // partway keeps the chunks it added before the failure.
        File dlcDirectory = new File(fileRoot, "dlc");
        File currentDlc = new File(dlcDirectory, dlc.getDlcName());
        for (ChopsFile<? extends Chunk> chopFile : dlc.getChopsFiles())
        {
            fillChunkSetsForFile(currentDlc, whatWeHave, chopFile);
        }
    }

    /**
     * Walks the manifest's chunks in order, treating them as contiguous from offset 0, and adds a
     * hashed FileSystemChunk for each chunk the local file fully covers; returns false only on a
     * read failure.
     */
    private boolean fillChunkSetsForFile(File currentDlc, Set<FileSystemChunk> whatWeHave, ChopsFile<? extends Chunk> chopFile)
    {
        File currentFile = new File(currentDlc, chopFile.getPath());
        InputStream fin = null;
        try
        {
            // A missing or unreadable file leaves fin null: offsets still advance but nothing is
            // added, and the method returns true.
            if (currentFile.canRead())
            {
                try
                {
                    fin = new FileInputStream(currentFile);
                }
                catch (FileNotFoundException e)
                {
                    logger.warn("failed to create stream to file", e);
                }
            }

            // File.length is 0 for a missing file, so no chunk would fit anyway.
            long localFileLength = currentFile.length();
            long offset = 0;

            // With chunks of 100, 100 and 50 bytes over a 220-byte file, the first two are added
            // at offsets 0 and 100; the third needs 250 bytes and is skipped.
            for (Chunk remoteChunk : chopFile.getChunks())
            {
                int wantedLength = remoteChunk.getLength();

                if (fin != null)
                {
                    // File is not null and has enough data to cover next chunk
                    if (localFileLength >= remoteChunk.getLength() + offset)
                    {
                        try
                        {
                            // One buffer per chunk, sized to that chunk's length.
                            byte[] localData = new byte[wantedLength];
                            // ByteStreams.read keeps reading until the buffer is full or the
                            // stream ends, so a short count means the file shrank after its length
                            // was taken.
                            int readBytes = ByteStreams.read(fin, localData, 0, localData.length);
                            if (readBytes != localData.length)
                            {
                                logger.error("could not fully read local file (file: {} bytes read/wanted)", chopFile.getPath(), readBytes, wantedLength);
                                return false;
                            }
                            // Records the file, offset, length and hash, so a matching remote
                            // chunk can be taken from this local position.
                            FileSystemChunk localChunk = new FileSystemChunk(currentFile, offset, wantedLength, chunkHashService.getHash(localData));
                            whatWeHave.add(localChunk);
                        }
                        catch (IOException e)
                        {
                            logger.error("could not read local file", e);
                            return false;
                        }
                    }
                }
                // Advances even for a skipped chunk; once one chunk does not fit no later chunk
                // fits, so the stream position never has to catch up with offset.
                offset += wantedLength;
            }
            return true;
        }
        finally
        {
            if (fin != null)
            {
                try
                {
                    fin.close();
                }
                catch (IOException e)
                {
                    logger.warn("failed to close file input stream", e);
                }
            }
        }
    }

    /**
     * Exposes the same hash service used for local chunks, so callers can hash data the same way.
     */
    public ChunkHashService getChunkHashService()
    {
        return chunkHashService;
    }

    /**
     * Holds the outer zip's inner package entries and signature entries, each keyed by base name
     * with its suffix removed.
     */
    private static class PackageEntriesInZip
    {
        public final ImmutableMap<String, ZipEntry> entriesByBaseName;
        public final ImmutableMap<String, ZipEntry> sigEntriesByBaseName;

        private PackageEntriesInZip(ImmutableMap<String, ZipEntry> entriesByBaseName,
                ImmutableMap<String, ZipEntry> sigEntriesByBaseName)
        {
            this.entriesByBaseName = entriesByBaseName;
            this.sigEntriesByBaseName = sigEntriesByBaseName;
        }
    }
}
