/*
 * Pairs an open script stream with the path it came from. loadScript reads the stream to its end
 * into a ScriptSource with the same path and does not close the stream; a second call returns only
 * what is left.
 */
package com.nornetec.arielle.model.scores;

import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;

public class ScriptStream {
    private final InputStream script;
    private final String source;

    public ScriptStream(InputStream script, String source) {
        this.script = script;
        this.source = source;
    }

    public String getSource() {
        return source;
    }

    public InputStream getScript() {
        return script;
    }

    public ScriptSource loadScript() throws IOException {
        return new ScriptSource(ByteStreams.toByteArray(script), source);
    }
}
