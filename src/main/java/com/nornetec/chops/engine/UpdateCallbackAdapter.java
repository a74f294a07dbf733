/*
 * Logs each update callback through SLF4J and takes no further action. Update failures and failed
 * legacy-file deletes go to warn, and everything else goes to info.
 */
package com.nornetec.chops.engine;

import com.nornetec.chops.progress.Progress;
import com.nornetec.chops.values.ChopsDlcKey;
import com.google.common.collect.ImmutableCollection;

import java.io.File;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateCallbackAdapter implements UpdateCallback {

    Logger logger = LoggerFactory.getLogger(UpdateCallback.class);

    @Override
    public void onStateChange(
            ImmutableCollection<ChopsDlcKey> dlcs,
            UpdateState state
    ) {
        logger.info("onStateChange: dlc {} state {}", dlcs, state);
    }

    @Override
    public void onUpdateProgress(
            ImmutableCollection<ChopsDlcKey> dlcs,
            Progress progress
    ) {
        logger.info("onUpdateProgress: dlc:{} {}", dlcs, progress);
    }

    @Override
    public void onUpdateFailed(
            ImmutableCollection<ChopsDlcKey> dlcs,
            Throwable t
    ) {
        // The message is formatted first so that t can be the trailing Throwable and be logged
        // with its stack trace. Locale.ROOT keeps the output independent of the default locale.
        logger.warn(String.format(Locale.ROOT, "onUpdateFailed: dlc %s", dlcs), t);
    }

    @Override
    public void onLegacyFileDeleteFailed(
            ImmutableCollection<ChopsDlcKey> dlcs,
            File file
    ) {
        // file must not be null, because getAbsolutePath is called on it. The absolute path shows
        // the location regardless of the working directory.
        logger.warn("onLegacyFileDeleteFailed: dlc {} file {}", dlcs, file.getAbsolutePath());
    }

    @Override
    public void onLegacyFileDeleteSucceeded(
            ImmutableCollection<ChopsDlcKey> dlcs,
            File file
    ) {
        logger.info("onLegacyFileDeleteSucceeded: dlc {} state {}", dlcs, file.getAbsolutePath());
    }
}
