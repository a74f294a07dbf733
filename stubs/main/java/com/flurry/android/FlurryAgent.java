package com.flurry.android;

import android.content.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the analytics SDK class com.flurry.android.FlurryAgent (not served by any
 * registry). It keeps no connection and sends nothing: it logs the session start and end and
 * counts the sessions that are open.
 */
public final class FlurryAgent {

    private static final Logger logger = LoggerFactory.getLogger(FlurryAgent.class);

    private static int openSessions;

    private FlurryAgent() {
    }

    public static synchronized void onStartSession(Context context, String apiKey) {
        openSessions++;
        logger.info("analytics session started for {} ({} open)", context.getClass().getSimpleName(), openSessions);
    }

    public static synchronized void onEndSession(Context context) {
        if (openSessions > 0) {
            openSessions--;
        }
        logger.info("analytics session ended for {} ({} open)", context.getClass().getSimpleName(), openSessions);
    }
}
