/*
 * Fetches one chunk over the network and writes it into the DLC target tree. run takes the chunk
 * from the first write target, asks the service config for a ChunkFetcher with a 10-second
 * timeout, verifies the returned bytes against the chunk hash, and then writes them with the
 * inherited writeData. The download progress model grows by the chunk's compressed length and the
 * install model by the number of bytes written. The ChunkOutputStream handed to the fetcher
 * returns false from write and only logs its failure hooks, so the data used comes from the
 * FetchResult.
 */
package com.nornetec.chops.engine.impl;

import com.nornetec.chops.model.ChopsDlcManifest;
import com.nornetec.chops.model.Chunk;
import com.nornetec.chops.progress.UpdateProgressModel;
import com.nornetec.chops.service.ChopsServiceConfig;
import com.nornetec.chops.service.ChunkOutputStream;
import com.nornetec.chops.service.impl.ChunkFetcher;
import com.nornetec.chops.service.impl.ChunkHashServiceImpl;
import com.nornetec.chops.service.impl.FetchResult;
import com.nornetec.chops.values.ChunkHash;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// processes retrieval and install of one chunk
public class RemoteUpdateOperationImpl extends AbstractUpdateOperation
{
    private static final Logger logger = LoggerFactory.getLogger(RemoteUpdateOperationImpl.class);

    private final ChopsServiceConfig config;
    private ChunkOutputStream chunkOutputStream = new ChunkOutputStream()
    {
        @Override
        public boolean write(final byte[] downloadData, final int downloadSize, final ChunkHash checkHash, final int indexOfChunkInPackage, final int indexOfPackage, final double averageSpeed)
        {
            return false;
        }

        @Override
        public void registerHashFailure()
        {
            logger.info("call to RemoteUpdateOperationImpl.registerHashFailure");
        }

        @Override
        public void registerFetchFailure(final IOException e)
        {
            logger.info("call to RemoteUpdateOperationImpl.registerFetchFailure");
        }

        @Override
        public void registerLengthFailure()
        {
            logger.info("call to RemoteUpdateOperationImpl.registerLengthFailure");
        }

        @Override
        public void registerInterrupt(final InterruptedException e)
        {
            logger.info("call to RemoteUpdateOperationImpl.registerInterrupt");
        }
    };

    /**
     * Progress models shared with the caller; this operation only adds processed bytes to them.
     */
    UpdateProgressModel downloadUpdateModel;
    UpdateProgressModel installUpdateModel;

    public RemoteUpdateOperationImpl(final ChopsServiceConfig config, final long installSpeedLimitBps, final File dlcTargetBasePath, final ChopsDlcManifest<? extends Chunk> dlcManifest, final UpdateProgressModel downloadUpdateModel, final UpdateProgressModel installUpdateModel)
    {
        super(true, -1, installSpeedLimitBps, dlcTargetBasePath, dlcManifest);
        this.config = config;
        this.downloadUpdateModel = downloadUpdateModel;
        this.installUpdateModel = installUpdateModel;
    }

    @Override
    public void createSelfContainedOperation() throws IOException
    {
    }

    @Override
    public String toString()
    {
        // Sets drop duplicate hashes and ranges; each range is offset to offset plus chunk length,
        // so offset 100 with length 50 gives "path:100-150".
        final Set<ChunkHash> hashesToGet = new HashSet<>();
        final Set<String> pathsToWrite = new HashSet<>();
        for (final DataWriter dataWriter : getWriteTargets())
        {
            hashesToGet.add(dataWriter.getChunk().getHash());
            final String path = dataWriter.getChopsFile().getPath();
            pathsToWrite.add(path + ":" + dataWriter.getOffset() + "-" + (dataWriter.getOffset() + dataWriter.getChunk().getLength()));
        }

        return "remote fetch for " + hashesToGet + " writing to " + pathsToWrite;
    }

    @Override
    public void run()
    {
        try
        {
            final DataWriter dataWriter = getWriteTargets().get(0);
            final Chunk chunk = dataWriter.getChunk();
            final ChunkFetcher fetcher = config.createChunkFetcher(new ChunkHashServiceImpl(), chunkOutputStream, 0, chunk, 10, TimeUnit.SECONDS);
            FetchResult result = fetcher.call();
            final byte[] data = result.getBytes();
            // Download progress is counted before the hash check, so a chunk that later fails
            // verification has still advanced it.
            downloadUpdateModel.onProcessedBytes(chunk.getCompressedLength());

            // A length mismatch is only logged; the hash check that follows decides whether the
            // data is used.
            if (data.length != chunk.getLength())
            {
                logger.warn("could not read all data (read {} bytes, required {} bytes)", data.length, chunk.getLength());
            }

            // Data is written only after checkHash returns.
            checkHash(chunk.getHash(), data);

            try
            {
                writeData(data);
                // Install progress is added only after writeData succeeds, using the byte count
                // actually received.
                installUpdateModel.onProcessedBytes(data.length);
            }
            catch (final IOException e)
            {
                logger.error("could not run update job", e);
                // This RuntimeException is also caught by the outer handler, so a write failure is
                // logged twice and wrapped twice.
                throw new RuntimeException(e);
            }
        }
        catch (final Exception e)
        {
            logger.error("could not run update job", e);
            // Every failure, checked or not, reaches the thread running this operation as an
            // unchecked exception.
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getSourceCanonicalPath() throws IOException
    {
        return "";
    }

}
