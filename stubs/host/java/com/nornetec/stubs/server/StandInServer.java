package com.nornetec.stubs.server;

import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.booga.util.PostFileUpload;
import com.nornetec.chops.service.impl.AbstractServiceConfig;
import com.nornetec.chops.values.ChopsProductManifestKey;
import com.nornetec.dmandroid.application.util.DmAndroidConstants;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's servers, on this machine: one JDK HttpServer on 127.0.0.1 in which each
 * role is a context. Roles: the test-data (DLC) server, {@link TestDataRole}, the result
 * receiver, {@link ResultReceiverRole}, and the legacy device-list host, {@link DeviceListRole}.
 *
 * <p>main() runs the result receiver and a device list of standin.devices devices (default 12)
 * and, when the system property standin.dlcFolder names a folder (one sub-folder per DLC), serves
 * those DLCs, bound to the app version standin.productVersion (default 1.4.0) at DLC version
 * standin.dlcVersion (default 1.0.0), on the port standin.port (default: a free one). It prints the
 * system properties that point the app at it and runs until Enter is pressed.
 */
public final class StandInServer {

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(executor);
    }

    public StandInServer addRole(String context, HttpHandler role) {
        server.createContext(context, role);
        return this;
    }

    public StandInServer start() {
        server.start();
        return this;
    }

    /**
     * "http://127.0.0.1:port"
     */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(Integer.getInteger("standin.port", 0));
        String dlcFolder = System.getProperty("standin.dlcFolder");
        TestDataRole testData = new TestDataRole();
        if (dlcFolder != null) {
            testData.publish(new File(dlcFolder),
                new ChopsProductManifestKey(Product.DM_ANDROID, new Version(System.getProperty("standin.productVersion", "1.4.0"))),
                new Version(System.getProperty("standin.dlcVersion", "1.0.0")));
            server.addRole(TestDataRole.CONTEXT, testData);
        }
        server.addRole(ResultReceiverRole.CONTEXT, new ResultReceiverRole());
        server.addRole(DeviceListRole.CONTEXT, new DeviceListRole(Integer.getInteger("standin.devices", 12))).start();
        if (dlcFolder != null) {
            System.out.println("Test-data server: " + testData.getDlcNames() + " at "
                + server.getUrl() + TestDataRole.CONTEXT);
        }
        System.out.println("Result receiver at " + server.getUrl() + ResultReceiverRole.CONTEXT);
        System.out.println("Point the app at it with"
            + (dlcFolder != null ? " -D" + AbstractServiceConfig.BASE_URL_PROPERTY + "=" + server.getUrl() + TestDataRole.CONTEXT : "")
            + " -D" + PostFileUpload.BASE_URL_PROPERTY + "=" + server.getUrl() + ResultReceiverRole.CONTEXT
            + " -D" + DmAndroidConstants.DEVICE_LIST_UPDATE_URL_PROPERTY + "=" + server.getUrl() + DeviceListRole.CONTEXT + "/");
        System.out.println("Press Enter to stop.");
        System.in.read();
        server.stop();
        System.exit(0);
    }
}
