package com.nornetec.stubs.server;

import com.google.common.collect.ImmutableList;
import com.google.common.io.ByteStreams;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the result receivers that the app submits results to (ResultService's submit URLs),
 * under {@link #CONTEXT}: it accepts a multipart/form-data POST at any path, keeps the uploaded
 * file with the path it was posted to, and answers 200; anything else gets 405.
 */
public final class ResultReceiverRole implements HttpHandler {

    public static final String CONTEXT = "/results";

    private static final Pattern BOUNDARY = Pattern.compile("boundary=(\\S+)");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    /**
     * One received upload: the path below {@link #CONTEXT} it was posted to, and its file part.
     */
    public static final class Upload {
        public final String path;
        public final String fileName;
        public final byte[] content;

        Upload(String path, String fileName, byte[] content) {
            this.path = path;
            this.fileName = fileName;
            this.content = content;
        }
    }

    private final List<Upload> uploads = new ArrayList<>();

    public synchronized ImmutableList<Upload> getUploads() {
        return ImmutableList.copyOf(uploads);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            Matcher boundary = BOUNDARY.matcher(type == null ? "" : type);
            if (!exchange.getRequestMethod().equals("POST") || !boundary.find()) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            byte[] body = ByteStreams.toByteArray(exchange.getRequestBody());
            String path = exchange.getRequestURI().getPath().substring(CONTEXT.length());
            Upload upload = filePart(path, body, boundary.group(1));
            synchronized (this) {
                uploads.add(upload);
            }
            System.out.println("result receiver: " + upload.fileName + " (" + upload.content.length + " bytes) at " + path);
            exchange.sendResponseHeaders(200, -1);
        } finally {
            exchange.close();
        }
    }

    /**
     * The first part of the body: its file name and the bytes between its headers and the next
     * boundary.
     */
    private static Upload filePart(String path, byte[] body, String boundary) throws IOException {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int headersEnd = text.indexOf("\r\n\r\n");
        int end = text.indexOf("\r\n--" + boundary, headersEnd);
        if (headersEnd < 0 || end < 0) {
            throw new IOException("not a multipart body");
        }
        Matcher fileName = FILE_NAME.matcher(text.substring(0, headersEnd));
        return new Upload(path, fileName.find() ? fileName.group(1) : "",
            Arrays.copyOfRange(body, headersEnd + 4, end));
    }
}
