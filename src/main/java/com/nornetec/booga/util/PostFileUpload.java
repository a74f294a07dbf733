package com.nornetec.booga.util;

import com.google.common.base.Charsets;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Uploads one file to a result receiver: an HTTP POST of a multipart/form-data body whose part
 * "file" holds the file under its own name. The system property {@value #BASE_URL_PROPERTY},
 * when set, replaces the scheme, host and port of the receiver URL (its path stays), e.g. with a
 * local result receiver.
 */
public class PostFileUpload {

    public static final String BASE_URL_PROPERTY = "results.baseUrl";

    private static final Logger logger = LoggerFactory.getLogger(PostFileUpload.class);
    private static final String LINE_END = "\r\n";

    private final File file;
    private final URI url;

    public PostFileUpload(File file, URI url) {
        this.file = file;
        this.url = url;
    }

    /**
     * Throws when the file cannot be read, the receiver cannot be reached or it does not answer
     * with a 2xx status.
     */
    public void upload() throws IOException {
        String boundary = "----" + UUID.randomUUID().toString();
        String baseUrl = System.getProperty(BASE_URL_PROPERTY);
        URI target = baseUrl == null ? url : URI.create(baseUrl + url.getRawPath());
        HttpURLConnection connection = (HttpURLConnection) target.toURL().openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            try (OutputStream out = connection.getOutputStream()) {
                String head = "--" + boundary + LINE_END
                        + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END
                        + "Content-Type: application/octet-stream" + LINE_END + LINE_END;
                out.write(head.getBytes(Charsets.UTF_8));
                Files.copy(file, out);
                out.write((LINE_END + "--" + boundary + "--" + LINE_END).getBytes(Charsets.UTF_8));
            }
            int status = connection.getResponseCode();
            logger.info("uploaded {} to {}: HTTP {}", file.getName(), target, status);
            if (status / 100 != 2) {
                throw new IOException("upload of " + file.getName() + " to " + target + " failed: HTTP " + status);
            }
        } finally {
            connection.disconnect();
        }
    }
}
