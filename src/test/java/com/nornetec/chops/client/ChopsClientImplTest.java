/*
 * Drives a ChopsClientImpl end to end against a local HTTP server that serves DLC test data
 * published from a temporary folder. It checks install, uninstall, update, cancel, sideload and
 * the state rules through the files written under the install folder and the state the client
 * reports. setUp writes the DLC source files, publishes them as 1.0.0 and starts the server,
 * pointing the base URL property at it; tearDown clears the property and stops the server. Tests
 * act only through fireCommand and observe by polling getState in await and awaitTrue. The gate
 * latch lets a test hold chunk downloads inside the server handler, catching the client
 * mid-install.
 */
package com.nornetec.chops.client;

import static com.nornetec.chops.clientmodel.InstallState.INSTALLED;
import static com.nornetec.chops.clientmodel.InstallState.INSTALL_AVAILABLE;
import static com.nornetec.chops.clientmodel.InstallState.NOT_DISCOVERED;
import static com.nornetec.chops.clientmodel.InstallState.UPDATE_REQUIRED;
import static com.nornetec.chops.clientmodel.OverallState.DISCOVERY_NOT_DONE;
import static com.nornetec.chops.clientmodel.OverallState.IDLE_DISCOVERY_DONE;
import static com.nornetec.chops.clientmodel.OverallState.WORKING_ON_DLCS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.ProductVersionKey;
import com.nornetec.chops.clientmodel.ChopsClientConfig;
import com.nornetec.chops.clientmodel.ChopsClientFlags;
import com.nornetec.chops.clientmodel.ChopsState;
import com.nornetec.chops.clientmodel.DlcCommand;
import com.nornetec.chops.clientmodel.InstallState;
import com.nornetec.chops.clientmodel.OverallCommand;
import com.nornetec.chops.clientmodel.OverallState;
import com.nornetec.chops.constants.ChopsConstants;
import com.nornetec.chops.model.ChopsDlcManifest;
import com.nornetec.chops.model.ChopsProductManifest;
import com.nornetec.chops.model.DisembodiedChunk;
import com.nornetec.chops.service.impl.AbstractServiceConfig;
import com.nornetec.chops.util.SignatureUtils;
import com.nornetec.chops.values.ChopsDlcKey;
import com.nornetec.chops.values.ChopsDlcToProductBindingKey;
import com.nornetec.chops.values.ChopsProductManifestKey;
import com.nornetec.stubs.server.StandInServer;
import com.nornetec.stubs.server.TestDataRole;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.io.Files;
import com.google.common.io.Resources;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The DLC jobs through the client, as the JS bridge builds it, against the stand-in test-data
 * server.
 */
public class ChopsClientImplTest {

    /**
     * The product and version every client here is configured for; PRODUCT keys the product
     * manifest published for it.
     */
    private static final ProductVersionKey APP = new ProductVersionKey(Product.DM_ANDROID, new Version("1.4.0"));
    private static final ChopsProductManifestKey PRODUCT = new ChopsProductManifestKey(APP);
    private static final Version DLC_VERSION = new Version("1.0.0");
    /**
     * Name of the DLC folder that tests install, update and uninstall; SS_KEY is its key for
     * commands and state queries.
     */
    private static final String SS = "slingshot-android-data";
    private static final ChopsDlcToProductBindingKey SS_KEY = new ChopsDlcToProductBindingKey(SS);
    /**
     * Key of the second DLC, which discovery installs with no install command, as discovered()
     * relies on.
     */
    private static final ChopsDlcToProductBindingKey DEVICELIST_KEY = new ChopsDlcToProductBindingKey("dibbs-devicelist");

    /**
     * A fresh folder tree for each test, so files installed by one test never reach the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Source of the published DLC content; tests compare installed files against it byte for byte.
     */
    private File data;
    /**
     * Client install folder; each DLC lands under dlc/<name>, with a dlc/<name>.manifest file
     * beside it once installed.
     */
    private File install;
    /**
     * Folder the client is given for sideload packages, which writePackage fills.
     */
    private File sideload;
    private StandInServer server;
    /**
     * Holds what the server answers with; publishing again changes the served manifests without
     * restarting the server.
     */
    private TestDataRole testData;
    /** When set, chunk requests wait for it; chunkRequested counts them. */
    private volatile CountDownLatch gate;
    /**
     * Opened by the first chunk request that meets a set gate; its count of 1 only tells a test
     * that at least one fetch is blocked. JUnit builds a new instance per test, so each test gets
     * a fresh latch.
     */
    private final CountDownLatch chunkRequested = new CountDownLatch(1);

    @Before
    public void setUp() throws IOException {
        data = tmp.newFolder("data");
        install = tmp.newFolder("install");
        sideload = tmp.newFolder("sideload");
        // a.bin must be at least two chunk sizes long, or the arraycopy calls of the swap test go
        // out of bounds; seed 1 gives the same bytes on every run.
        byte[] big = new byte[300000];
        new Random(1).nextBytes(big);
        write(new File(data, SS + "/a.bin"), big);
        write(new File(data, SS + "/sub/b.txt"), "b".getBytes(StandardCharsets.UTF_8));
        // A zero-length file checks that an empty file still installs as an empty file.
        write(new File(data, SS + "/empty.txt"), new byte[0]);
        write(new File(data, "dibbs-devicelist/devicelist4.json"), "[]".getBytes(StandardCharsets.UTF_8));

        testData = new TestDataRole();
        // Published before the server starts, so the first discovery in any test already sees both
        // DLCs at 1.0.0.
        testData.publish(data, PRODUCT, DLC_VERSION);
        server = new StandInServer(0).addRole(TestDataRole.CONTEXT, exchange -> {
            // The volatile field is read once, so the null check and the await use the same latch
            // even if a test sets gate meanwhile.
            CountDownLatch g = gate;
            // Only chunk downloads are held; manifest requests pass, so discovery can finish while
            // an install is stuck on its first chunk.
            if (g != null && exchange.getRequestURI().getPath().contains("/chunks/")) {
                // Tells the test that an install has reached a chunk fetch, before this handler
                // thread blocks.
                chunkRequested.countDown();
                try {
                    g.await();
                } catch (InterruptedException e) {
                    // Keeps the interrupt flag and goes on to answer the request rather than
                    // dropping it.
                    Thread.currentThread().interrupt();
                }
            }
            // Every request, held or not, is finally answered from the published test data.
            testData.handle(exchange);
        }).start();
        // Points the service base URL at this server's test-data context; it is set before any
        // test builds a client.
        System.setProperty(AbstractServiceConfig.BASE_URL_PROPERTY, server.getUrl() + TestDataRole.CONTEXT);
    }

    @After
    public void tearDown() {
        // Cleared so later tests in the same JVM do not pick up the URL of a stopped server.
        System.clearProperty(AbstractServiceConfig.BASE_URL_PROPERTY);
        server.stop();
    }

    @Test
    public void discoveryFindsDlcsAutoinstallsAndInstallWritesFiles() throws Exception {
        ChopsClientImpl client = discovered();
        // Discovery alone has already installed the device list, byte for byte.
        assertArrayEquals(Files.toByteArray(new File(data, "dibbs-devicelist/devicelist4.json")),
            Files.toByteArray(new File(install, "dlc/dibbs-devicelist/devicelist4.json")));

        install(client);
        // Covers a large file, a file in a subfolder and the empty file.
        for (String path : new String[]{"a.bin", "sub/b.txt", "empty.txt"}) {
            assertArrayEquals(path, Files.toByteArray(new File(data, SS + "/" + path)),
                Files.toByteArray(new File(install, "dlc/" + SS + "/" + path)));
        }
        // The manifest beside the DLC folder is what marks it installed.
        assertTrue(new File(install, "dlc/" + SS + ".manifest").isFile());
    }

    @Test
    public void uninstallRemovesFilesAndOffersInstallAgain() throws Exception {
        ChopsClientImpl client = discovered();
        install(client);

        client.fireCommand(SS_KEY, DlcCommand.UNINSTALL);
        await(client, IDLE_DISCOVERY_DONE, SS_KEY, INSTALL_AVAILABLE);
        // The DLC's files and manifest go while the device list's manifest stays, so uninstall
        // touches only the DLC named.
        assertFalse(new File(install, "dlc/" + SS).exists());
        assertFalse(new File(install, "dlc/" + SS + ".manifest").exists());
        assertTrue(new File(install, "dlc/dibbs-devicelist.manifest").exists());
    }

    /**
     * An update whose new file holds the installed file's first two chunks swapped reuses them in
     * place and writes the new content.
     */
    @Test
    public void updateReusingSwappedChunksWritesTheNewContent() throws Exception {
        ChopsClientImpl client = discovered();
        install(client);
        byte[] old = Files.toByteArray(new File(data, SS + "/a.bin"));
        // Example with chunk size C: bytes [C, 2C) move to [0, C) and bytes [0, C) to [C, 2C), and
        // the rest of the file is unchanged.
        byte[] swapped = old.clone();
        int chunk = ChopsConstants.DEFAULT_CHUNK_SIZE;
        System.arraycopy(old, chunk, swapped, 0, chunk);
        System.arraycopy(old, 0, swapped, chunk, chunk);
        write(new File(data, SS + "/a.bin"), swapped);
        // Publishing as 1.0.1 makes the installed 1.0.0 out of date, which the next discovery
        // reports as UPDATE_REQUIRED.
        testData.publish(data, PRODUCT, new Version("1.0.1"));

        client.fireCommand(OverallCommand.START_DISCOVERY);
        await(client, IDLE_DISCOVERY_DONE, SS_KEY, UPDATE_REQUIRED);
        // Reaching INSTALLED again here means the update finished.
        install(client);
        assertArrayEquals(swapped, Files.toByteArray(new File(install, "dlc/" + SS + "/a.bin")));
    }

    @Test
    public void cancelStopsInstall() throws Exception {
        ChopsClientImpl client = discovered();
        // Set before INSTALL so the first chunk request of this install blocks in the server
        // handler.
        gate = new CountDownLatch(1);
        client.fireCommand(SS_KEY, DlcCommand.INSTALL);
        // Returns once the install is stuck on a chunk, so the cancel below meets a running
        // download.
        chunkRequested.await();

        client.fireCommand(OverallCommand.CANCEL);
        // Waits until a thread with ChunkFetcher in its stack is interrupted, so the cancel is
        // shown to reach a fetch still in progress.
        awaitTrue("chunk fetch interrupted", ChopsClientImplTest::chunkFetchInterrupted);
        // The blocked request is released only after the interrupt, so the handler thread can
        // finish and tearDown can stop the server.
        gate.countDown();
        // A cancelled first install leaves the DLC at UPDATE_REQUIRED, not INSTALL_AVAILABLE, and
        // writes no manifest.
        await(client, IDLE_DISCOVERY_DONE, SS_KEY, UPDATE_REQUIRED);
        assertFalse(new File(install, "dlc/" + SS + ".manifest").exists());
    }

    @Test
    public void sideloadedSignedPackageInstallsOffline() throws Exception {
        // Signed with the key from the test resources, which this test shows the client accepts.
        File pkg = writePackage(new File(data, SS), SignatureUtils.getPrivateKey(
            Resources.asByteSource(Resources.getResource("sideload-sign.pk8"))));
        // With net use off, discovery can find the DLC only through the sideload package.
        ChopsClientImpl client = newClient(false);
        client.fireCommand(OverallCommand.START_DISCOVERY);
        await(client, IDLE_DISCOVERY_DONE, SS_KEY, INSTALL_AVAILABLE);

        install(client);
        assertArrayEquals(Files.toByteArray(new File(data, SS + "/a.bin")),
            Files.toByteArray(new File(install, "dlc/" + SS + "/a.bin")));
        // Installing takes the package out of the sideload folder.
        assertFalse(pkg.exists());
    }

    /**
     * Cancel from both idle states comes back to them, a discovery may be started when idle, and a
     * discovery command during DLC work is dropped instead of breaking the client.
     */
    @Test
    public void stateRulesForCancelAndCommandsInWrongState() throws Exception {
        ChopsClientImpl client = newClient(true);
        // Cancel before any discovery goes back to DISCOVERY_NOT_DONE; awaitTrue is used because
        // no DLC has a state to check yet.
        client.fireCommand(OverallCommand.CANCEL);
        awaitTrue("back to " + DISCOVERY_NOT_DONE, () -> client.getState().getOverallState() == DISCOVERY_NOT_DONE);

        assertTrue(client.canFireCommand(OverallCommand.START_DISCOVERY));
        client.fireCommand(OverallCommand.START_DISCOVERY);
        await(client, IDLE_DISCOVERY_DONE, DEVICELIST_KEY, INSTALLED);
        client.fireCommand(OverallCommand.CANCEL);
        // Cancel while idle after discovery stays in IDLE_DISCOVERY_DONE and keeps the install
        // offer.
        await(client, IDLE_DISCOVERY_DONE, SS_KEY, INSTALL_AVAILABLE);

        gate = new CountDownLatch(1);
        client.fireCommand(SS_KEY, DlcCommand.INSTALL);
        chunkRequested.await();
        // newClient(true) sets IGNORE_COMMANDS_IN_WRONG_STATE, so this command is dropped: the
        // client stays in WORKING_ON_DLCS and the install still completes.
        client.fireCommand(OverallCommand.START_DISCOVERY);
        assertEquals(WORKING_ON_DLCS, client.getState().getOverallState());
        gate.countDown();
        await(client, IDLE_DISCOVERY_DONE, SS_KEY, INSTALLED);
    }

    /**
     * The parent map of chained DLCs follows a DLC added to the manifest after the map was read.
     */
    @Test
    public void chainedDlcParentMapFollowsAnAddedDlc() {
        ChopsProductManifest manifest = new ChopsProductManifest(PRODUCT);
        manifest.getChainedDlcParentMap();
        ChopsDlcManifest<DisembodiedChunk> parent = new ChopsDlcManifest<>(new ChopsDlcKey(SS, new Version("1.0.0")));
        parent.addChainedDlc(new ChopsDlcKey("dibbs-devicelist", new Version("1.0.0")));
        manifest.addDlc(parent);

        // The device list's only parent is the Sling Shot data DLC, the one DLC that chains it.
        assertEquals(ImmutableList.of(SS_KEY), manifest.getChainedDlcParentMap().get(DEVICELIST_KEY).asList());
    }

    /**
     * A command the client cannot handle in its state breaks it (without the ignore flag); a new
     * discovery is the way out, and the DLCs are offered again.
     */
    @Test
    public void brokenClientRecoversThroughDiscovery() throws Exception {
        // An empty flag array leaves out IGNORE_COMMANDS_IN_WRONG_STATE, so a command in the wrong
        // state breaks this client.
        ChopsClientImpl strict = newClient(true, new ChopsClientFlags[0]);
        strict.fireCommand(OverallCommand.START_DISCOVERY);
        await(strict, IDLE_DISCOVERY_DONE, SS_KEY, INSTALL_AVAILABLE);

        // UNINSTALL on a DLC that is only INSTALL_AVAILABLE is a command in the wrong state.
        strict.fireCommand(SS_KEY, DlcCommand.UNINSTALL);
        // awaitTrue rather than await, since await fails on any broken state.
        awaitTrue("broken idle", () -> strict.getState().getOverallState() == OverallState.CHOPS_BROKEN_IDLE);
        strict.fireCommand(OverallCommand.START_DISCOVERY);
        await(strict, IDLE_DISCOVERY_DONE, SS_KEY, INSTALL_AVAILABLE);
    }

    /**
     * A package signed with another key is not offered, and a chunk whose bytes do not match its
     * hash fails the install.
     */
    @Test
    public void badSignatureAndBadChunkAreRejected() throws Exception {
        // A freshly generated RSA key pair signs the package with a key the client has never seen.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        File pkg = writePackage(new File(data, SS), generator.generateKeyPair().getPrivate());
        ChopsClientImpl offline = newClient(false);
        offline.fireCommand(OverallCommand.START_DISCOVERY);
        // With net use off the badly signed package is the only source, and it is not offered: the
        // DLC stays NOT_DISCOVERED.
        await(offline, IDLE_DISCOVERY_DONE, SS_KEY, NOT_DISCOVERED);
        // Deleting it keeps the package away from the online client below; a true return also
        // shows the client left the file in place.
        assertTrue(pkg.delete());

        ChopsClientImpl client = discovered();
        // Changed after publishing, so the content behind the published chunk hash no longer
        // matches it.
        write(new File(data, SS + "/sub/b.txt"), "c".getBytes(StandardCharsets.UTF_8));
        client.fireCommand(SS_KEY, DlcCommand.INSTALL);
        // The failed install ends at UPDATE_REQUIRED, as after a cancel, with no manifest written.
        await(client, IDLE_DISCOVERY_DONE, SS_KEY, UPDATE_REQUIRED);
        assertFalse(new File(install, "dlc/" + SS + ".manifest").exists());
    }

    /**
     * Most tests use this form: commands in the wrong state are ignored instead of breaking the
     * client.
     */
    private ChopsClientImpl newClient(boolean allowNetUsage) {
        return newClient(allowNetUsage, ChopsClientFlags.IGNORE_COMMANDS_IN_WRONG_STATE);
    }

    /**
     * The varargs carry only the wrong-state flags; ignoring commands on unknown DLCs and engine
     * locks on idle transitions is added in every case.
     */
    private ChopsClientImpl newClient(boolean allowNetUsage, ChopsClientFlags... wrongStateFlags) {
        ChopsClientConfig config = new ChopsClientConfig()
            .setProductVersionKey(APP)
            .setInstallDir(install)
            .setSideloadDir(sideload)
            .addStateListener(new TransitionGatheringListener());
        config.setAllowNetUsage(allowNetUsage);
        config.addClientFlags(ImmutableSet.<ChopsClientFlags>builder().add(wrongStateFlags)
            .add(ChopsClientFlags.IGNORE_COMMANDS_ON_UNKNOWN_DLCS, ChopsClientFlags.IGNORE_ENGINE_LOCKS_ON_IDLE_TRANSITION).build());
        return new ChopsClientImpl(config);
    }

    /**
     * A client after discovery: the device list auto-installed, the Sling Shot data installable.
     */
    private ChopsClientImpl discovered() throws InterruptedException {
        // Returns only once the device list is auto-installed, then checks that the other DLC is
        // offered but was not installed with it.
        ChopsClientImpl client = newClient(true);
        client.fireCommand(OverallCommand.START_DISCOVERY);
        await(client, IDLE_DISCOVERY_DONE, DEVICELIST_KEY, INSTALLED);
        assertEquals(INSTALL_AVAILABLE, client.getState().getDlcInstallState(SS_KEY));
        return client;
    }

    private void install(ChopsClientImpl client) throws InterruptedException {
        client.fireCommand(SS_KEY, DlcCommand.INSTALL);
        await(client, IDLE_DISCOVERY_DONE, SS_KEY, INSTALLED);
    }

    /**
     * Polls until the overall state and one DLC's state both match; a broken state fails at once
     * with the state's text instead of running to the timeout.
     */
    private static void await(final ChopsClientImpl client, final OverallState overall,
                              final ChopsDlcToProductBindingKey dlc, final InstallState state) throws InterruptedException {
        awaitTrue(overall + ", " + dlc + " " + state, () -> {
            ChopsState s = client.getState();
            assertFalse(s.toString(), s.isBroken());
            return s.getOverallState() == overall && s.getDlcInstallState(dlc) == state;
        });
    }

    /**
     * Checks the condition every 20 ms; once 30 seconds pass with it still false, the next check
     * fails with the description.
     */
    private static void awaitTrue(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    /**
     * The engine interrupts the running chunk fetches about a second after a cancel.
     */
    private static boolean chunkFetchInterrupted() {
        // Scans every live thread; only an interrupted thread whose stack includes ChunkFetcher
        // counts.
        return Thread.getAllStackTraces().entrySet().stream().anyMatch(e -> e.getKey().isInterrupted()
            && Arrays.toString(e.getValue()).contains("ChunkFetcher"));
    }

    private File writePackage(File dlcFolder, PrivateKey key) throws IOException {
        // Packages the folder as DLC_VERSION, the version published in setUp, into the folder the
        // client scans.
        return SideloadPackage.write(dlcFolder, new ChopsDlcKey(SS, DLC_VERSION), PRODUCT, sideload, key);
    }

    private static void write(File file, byte[] bytes) throws IOException {
        // Creates missing parent folders, such as sub/, before writing.
        Files.createParentDirs(file);
        Files.write(bytes, file);
    }
}
