package com.nornetec.stubs.server;

import com.nornetec.arielle.util.JsonUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the legacy device-list host that DeviceListDownloaderService reads (the address
 * DmAndroidConstants.DEVICE_LIST_UPDATE_URL names): under {@link #CONTEXT} it serves
 * "devicelist3.json", a list of made-up devices ({"report":{"data":{"devices":[{"name",
 * "imageUrl"}...]}}}), and each device's image at its imageUrl, "images/device-N.png", a small
 * PNG of one solid colour. Anything else is answered with 404. The app is pointed at it with the
 * system property devicelist.baseUrl = server URL + {@link #CONTEXT} + "/".
 */
public final class DeviceListRole implements HttpHandler {

    public static final String CONTEXT = "/devicelist";

    private static final Pattern IMAGE = Pattern.compile("images/device-(\\d+)\\.png");

    private volatile int deviceCount;

    public DeviceListRole(int deviceCount) {
        this.deviceCount = deviceCount;
    }

    /**
     * How many devices the list holds from now on.
     */
    public void setDeviceCount(int deviceCount) {
        this.deviceCount = deviceCount;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(CONTEXT.length());
        path = path.startsWith("/") ? path.substring(1) : path;
        Matcher image = IMAGE.matcher(path);
        byte[] body = null;
        String type = null;
        if (path.equals("devicelist3.json")) {
            body = deviceList();
            type = "application/json";
        } else if (image.matches() && Integer.parseInt(image.group(1)) >= 1 && Integer.parseInt(image.group(1)) <= deviceCount) {
            body = image(Integer.parseInt(image.group(1)));
            type = "image/png";
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private byte[] deviceList() throws IOException {
        ImmutableList.Builder<Object> devices = ImmutableList.builder();
        for (int i = 1; i <= deviceCount; i++) {
            devices.add(ImmutableMap.of("name", "Device " + i, "imageUrl", "images/device-" + i + ".png"));
        }
        return JsonUtil.getCommonMapper().writeValueAsBytes(
            ImmutableMap.of("report", ImmutableMap.of("data", ImmutableMap.of("devices", devices.build()))));
    }

    private static byte[] image(int device) throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(device / 16f, 0.6f, 0.9f);
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
