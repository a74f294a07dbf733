/*
 * Logs every uninstall callback at trace level and takes no other action. A subclass can override
 * single methods and keep this logging for the rest.
 */
package com.nornetec.chops.engine;

import com.nornetec.chops.values.ChopsDlcKey;
import com.google.common.collect.ImmutableCollection;

import java.io.IOException;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UninstallCallbackAdapter implements UninstallCallback {

    /**
     * Uses the UninstallCallback interface's name, so log configuration for that name controls
     * this output.
     */
    Logger logger = LoggerFactory.getLogger(UninstallCallback.class);

    @Override
    public void onStateChange(
            ImmutableCollection<ChopsDlcKey> dlcs,
            UninstallState state
    ) {
        logger.trace("onStateChange: dlc {} state {}", dlcs, state);
    }

    @Override
    public void onProgress(
            ImmutableCollection<ChopsDlcKey> dlcs,
            String filename,
            int index,
            int count
    ) {
        logger.trace("onProgress: dlc {} file {} index {} count {}", dlcs, filename, index, count);
    }

    @Override
    public void onError(
            ImmutableCollection<ChopsDlcKey> dlcs,
            String filename,
            int index,
            int count,
            UninstallError error
    ) {
        logger.trace("onError: dlc {} filename {} index {} count {} error {}", dlcs, filename, index, count, error);
    }

    @Override
    public void onUninstallFailed(ImmutableCollection<ChopsDlcKey> dlcs, IOException e) {
        // The message is built with String.format so that e can be passed as the final Throwable
        // argument, which SLF4J logs with its stack trace. Locale.ROOT keeps the formatting
        // independent of the default locale.
        logger.trace(String.format(Locale.ROOT, "onUninstallFailed: dlc %s", dlcs), e);
    }
}
