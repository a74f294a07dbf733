package com.nornetec.arielle.model.scores;

import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * Contents of a score script together with the path it was loaded from.
 */
public class ScriptSource {
    private final byte[] script;
    private final String source;

    /**
     * Copies are made both in and out, so the bytes cannot be changed from outside.
     */
    public ScriptSource(byte[] script, String source) {
        this.script = Arrays.copyOf(script, script.length);
        this.source = source;
    }

    public byte[] getScript() {
        return Arrays.copyOf(script, script.length);
    }

    public String getSource() {
        return source;
    }

    /**
     * Resolves a path relative to the directory of this source, dropping one directory per "../".
     */
    public String resolveRelativePath(String relativePath) {
        StringBuilder pathBuilder = new StringBuilder(47);
        String[] pathTokens = source.split("/");
        String dotdot = Pattern.quote("..");
        String[] dotDots = relativePath.split(dotdot, -1);
        // Drops one token for the file name plus one per "..". With source a/b/c.fms, "../x.fms"
        // gives a/x.fms, and "x.fms" gives a/b/x.fms.
        int pathPeeling = (dotDots.length + 1) - 1;
        for (int i = 0; i < pathTokens.length - pathPeeling; i++) {
            pathBuilder.append(pathTokens[i]).append('/');
        }
        String dotdotSlash = Pattern.quote("../");
        pathBuilder.append(relativePath.replaceAll(dotdotSlash, ""));
        return pathBuilder.toString();
    }
}
