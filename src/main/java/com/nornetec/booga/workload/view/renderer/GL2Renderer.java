/*
 * Runs a native workload from the GL rendering thread and reports when it is over.
 * onSurfaceCreated serializes the activity settings to XML and creates the native player, and
 * onSurfaceChanged passes the surface size to it. Each onDrawFrame draws native frames in batches
 * until the native side reports the workload finished or an exit is requested. It then tears the
 * native side down and posts workloadFinished to the UI thread. The synchronized pair tearDown and
 * waitForTearDown shares the exiting and tearedDown flags, so another thread can block until
 * teardown completes. When the license allows it, frames are saved as PNG files at configured
 * player times.
 */
package com.nornetec.booga.workload.view.renderer;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;

import com.nornetec.arielle.license.LicenseManagerFactory;
import com.nornetec.arielle.license.model.LicenseOption;
import com.nornetec.arielle.model.types.SettingType;
import com.nornetec.arielle.serialization.ResultSerializer;
import com.nornetec.arielle.serialization.xml.impl.JavaxDomResultXmlSerializerImpl;
import com.nornetec.arielle.serialization.xml.impl.SettingsSerializer;
import com.nornetec.arielle.util.XmlUtil;
import com.nornetec.booga.model.SortedFloatListSettingValue;
import com.nornetec.booga.workload.BaseNativeWorkloadActivity;
import com.nornetec.booga.workload.view.GL2WorkloadView;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.util.LinkedList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GL2Renderer implements BaseWorkloadRenderer {
    private static final Logger log = LoggerFactory.getLogger(GL2Renderer.class);

    private static final ResultSerializer serializer = new JavaxDomResultXmlSerializerImpl();

    private final GL2WorkloadView workloadView;
    private final BaseNativeWorkloadActivity activity;

    private boolean exiting = false;
    private volatile boolean exitRequested = false;
    private volatile boolean tearedDown = false;
    private int width = 0;
    private int height = 0;

    private final LinkedList<Float> imageDumpTimes = new LinkedList<>();
    private int imageDumpCount = 0;

    public GL2Renderer(GL2WorkloadView workloadView, BaseNativeWorkloadActivity activity) {
        log.debug("RendererWrapper constructor");

        this.workloadView = workloadView;
        this.activity = activity;

        // Without the license option the list stays empty, so dumpImage is never reached. Times
        // are taken from the head of the list, so only the earliest pending time is compared each
        // frame.
        if (LicenseManagerFactory.getLicenseManager().getLicenseInfo().isOptionAllowed(LicenseOption.IMAGE_DUMP_ALLOWED))
            imageDumpTimes.addAll(new SortedFloatListSettingValue(activity.getStringSetting(SettingType.IMAGE_DUMP_TIMES)).getList());
    }

    /**
     * Renders the next frame of the animation.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        // After teardown every frame only clears to black, so no native call is made on a
        // torn-down player.
        if (exiting) {
            log.trace("onDrawFrame: exiting");
            clearScreen(gl);
        } else {
            boolean workloadFinished = activity.getNativeWrapper().isWorkloadFinished();
            log.trace("onDrawFrame: finished:{}, exit req:{}", workloadFinished, exitRequested);
            // exitRequested comes from waitForTearDown or from a native error message seen while
            // drawing.
            if (workloadFinished || exitRequested) {
                if (activity.getBooleanSetting(SettingType.OFFSCREEN_MODE)) {
                    activity.getNativeWrapper().drawFrame();
                    long startedAt = System.currentTimeMillis();
                    // Keep the renderer alive for one second before finishing.
                    while (startedAt + 1000 > System.currentTimeMillis()) {
                        try {
                            Thread.sleep(1000 - (System.currentTimeMillis() - startedAt));
                        } catch (InterruptedException ignored) {
                        }
                    }
                }
                clearScreen(gl);
                // Teardown finishes before the activity is told, so waitForTearDown callers are
                // already released.
                tearDown();
                log.info("onDrawFrame: requesting workload finish.");
                // This code runs on the GL thread, so the activity callback is posted to the UI
                // thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.workloadFinished();
                    }
                });
            } else {
                boolean batch = true;

                while (batch) {
                    // drawFrame returning true means the batch continues, so several native frames
                    // can be drawn in one onDrawFrame, each counted by logFps.
                    batch = activity.getNativeWrapper().drawFrame();
                    if (activity.getNativeWrapper().getErrorMessage() != null) {
                        // The exit itself happens on the next onDrawFrame, through the
                        // finished-or-exit branch.
                        exitRequested = true;
                    }
                    activity.logFps();
                }

                //Some time has been elapsed.
                final float timelineTime = activity.getNativeWrapper().getPlayerTime();
                // At most one image is dumped per call. With times [1.0, 2.0] and a player time
                // that jumps to 2.5, 1.0 is dumped now and 2.0 on the next frame.
                if (imageDumpTimes.size() > 0 && timelineTime >= imageDumpTimes.getFirst()) {
                    imageDumpTimes.remove(0);
                    dumpImage(gl);
                }

                workloadView.setTouchEventsEnabled(true);
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        log.debug("RendererWrapper onSurfaceChanged");
        this.width = width;
        this.height = height;
        // width and height are kept because dumpImage reads the framebuffer at this size.
        activity.getNativeWrapper().setViewNativeResolution(width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        log.debug("RendererWrapper onSurfaceCreated");

        // Serialize settings
        Document doc = XmlUtil.newDocument();
        Element el = SettingsSerializer.serializeSettings(doc, activity.getSettings());
        String settingsXml = XmlUtil.documentToString(el);
        log.debug("settings: {}", settingsXml);

        // The player is built here, so it is built again each time the surface is recreated.
        activity.getNativeWrapper().createPlayer(settingsXml);
    }

    @Override
    public synchronized void tearDown() {

        // exiting makes repeated calls no-ops. notifyAll wakes threads blocked in waitForTearDown
        // on this monitor.
        if (!exiting) {
            log.debug("tearDown()");

            exiting = true;

            activity.getNativeWrapper().tearDown();
            tearedDown = true;
            log.debug("Teared down");
            notifyAll();
        }
    }

    @Override
    public synchronized void waitForTearDown() {
        // Setting exitRequested makes the GL thread call tearDown on its next frame, which ends
        // this wait.
        exitRequested = true;
        // The loop covers spurious wakeups; an interrupt ends the wait and keeps the thread's
        // interrupt status.
        while (!tearedDown) {
            try {
                log.debug("Entering wait()");
                // wait releases the monitor, so the synchronized tearDown can run on the GL
                // thread.
                wait(); // Will throw away and reacquire the lock.
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private void clearScreen(GL10 gl) {
        gl.glClearColor(0, 0, 0, 0);
        gl.glColorMask(true, true, true, true);

        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
    }

    private void dumpImage(GL10 gl) {
        final DecimalFormat formatter = new DecimalFormat("0000");
        // The counter is zero-padded to four digits: 0 gives "0000" and 12 gives "0012".
        String imageNumber = formatter.format(imageDumpCount++);
        String filepath = Environment.getExternalStorageDirectory().getPath() + "/3DMarkAndroid/image_" + imageNumber + ".png";

        // Any earlier error is read and discarded, so the next glGetError reports only
        // glReadPixels.
        gl.glGetError(); //Cleanup

        // RGBA needs 4 bytes per pixel. For example, 1920x1080 needs 8,294,400 bytes.
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4);
        gl.glReadPixels(0, 0, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixels);
        int glError = gl.glGetError();

        if (glError != GL10.GL_NO_ERROR)
            log.error("Image dump: GLError " + Integer.toString(glError));


        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The bitmap is still built and written after a GL error, which is only logged.
        bmp.copyPixelsFromBuffer(pixels);

        //Compensate vertical up-down flip
        Matrix m = new Matrix();
        // glReadPixels returns rows bottom-up, and a y scale of -1 turns them top-down.
        m.preScale(1, -1);
        Bitmap bmp2 = Bitmap.createBitmap(bmp, 0, 0, width, height, m, false);

        try {
            FileOutputStream fous = new FileOutputStream(filepath);
            bmp2.compress(Bitmap.CompressFormat.PNG, 100, fous);
            fous.close();
        } catch (FileNotFoundException fnfe) {
            log.error("Image dump: Can't write to file " + filepath + ": " + fnfe.getMessage());
        } catch (IOException ioe) {
            log.error("Image dump: " + filepath + ": " + ioe.getMessage());
        }
    }
}
