/*
 * Runs a native workload whose player is created lazily on the first drawn frame, not when the
 * surface is created. Each frame asks the native side to idle, services any pending invalidate
 * request and may save a PNG at configured player times. Other threads steer it through volatile
 * flags: invalidate asks for a native draw event, while quit and waitForTearDown ask for exit. The
 * GL thread reacts to these flags on its next frame. The finish path tears the native side down
 * under the same monitor that waitForTearDown waits on and then posts workloadFinished to the UI
 * thread.
 */
package com.nornetec.booga.workload.view.renderer;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;

import com.nornetec.arielle.license.LicenseManagerFactory;
import com.nornetec.arielle.license.model.LicenseInfo;
import com.nornetec.arielle.license.model.LicenseOption;
import com.nornetec.arielle.model.types.SettingType;
import com.nornetec.arielle.serialization.xml.impl.SettingsSerializer;
import com.nornetec.arielle.util.XmlUtil;
import com.nornetec.booga.model.SortedFloatListSettingValue;
import com.nornetec.booga.workload.BaseNativeWorkloadActivity;
import com.nornetec.booga.workload.view.GL3WorkloadView;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.util.LinkedList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GL3Renderer implements BaseWorkloadRenderer, InvalidatableRenderer {
    private static final Logger log = LoggerFactory.getLogger(GL3Renderer.class);

    private final BaseNativeWorkloadActivity activity;

    private boolean exiting = false;
    private volatile boolean exitRequested = false;
    private volatile boolean invalidateRequested = false;
    private volatile boolean tearedDown = false;

    private volatile boolean playerCreated = false;
    private int width;
    private int height;

    private final LinkedList<Float> imageDumpTimes = new LinkedList<Float>();
    private int imageDumpCount = 0;

    public GL3Renderer(GL3WorkloadView workloadView, BaseNativeWorkloadActivity activity) {
        this.activity = activity;

        LicenseInfo licenseInfo = LicenseManagerFactory.getLicenseManager().getLicenseInfo();
        log.debug("using license: " + licenseInfo.toString());

        // Without this option imageDumpTimes stays empty and no image is ever dumped.
        if (licenseInfo.isOptionAllowed(LicenseOption.IMAGE_DUMP_ALLOWED)) {
            SortedFloatListSettingValue times = new SortedFloatListSettingValue(activity.getStringSetting(SettingType.IMAGE_DUMP_TIMES));
            imageDumpTimes.addAll(times.getList());
            log.debug("handling {} image dump times", imageDumpTimes.size());
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        log.debug("RendererWrapper onSurfaceCreated");
    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) {
        String version = gl10.glGetString(GL10.GL_VERSION);
        log.debug("GL_VERSION: {}", version);

        this.width = width;
        this.height = height;

        // onSurfaceChanged runs before the first onDrawFrame, so the resolution is set before the
        // lazy createPlayer call.
        activity.getNativeWrapper().setViewNativeResolution(width, height);
        log.debug("Native resolution {}x{}", Integer.toString(width), Integer.toString(height));
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // The clear and depth range run before the branch, so every frame, including those after
        // exit, starts from a black screen.
        clearScreen(gl);
        gl.glDepthRangef(0.0f, 1.0f);

        if (exiting) {
            clearScreen(gl);
        } else if (exitRequested) {
            clearScreen(gl);
            tearDown();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.workloadFinished();
                }
            });
        } else {
            // playerCreated keeps createPlayer to the first frame drawn after the surface exists.
            if (!playerCreated) {
                // Serialize settings
                Document doc = XmlUtil.newDocument();
                Element el = SettingsSerializer.serializeSettings(doc, activity.getSettings());
                String settingsXml = XmlUtil.documentToString(el);
                log.debug("settings: {}", settingsXml);

                activity.getNativeWrapper().createPlayer(settingsXml);
                playerCreated = true;
            }

            activity.getNativeWrapper().onIdle();
            // false skips the explicit swap, because the surface view swaps buffers itself after
            // onDrawFrame returns.
            pumpPendingMessages(false);

            activity.logFps();

            //Some time has been elapsed.
            final float timelineTime = activity.getNativeWrapper().getPlayerTime();
            if (imageDumpTimes.size() > 0 && timelineTime >= imageDumpTimes.getFirst()) {
                log.debug("dumping image at {}", timelineTime);
                imageDumpTimes.remove(0);
                dumpImage(gl);
            }
        }
    }

    private void clearScreen(GL10 gl) {
        gl.glClearColor(0, 0, 0, 0);
        gl.glColorMask(true, true, true, true);

        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
    }

    /**
     * exiting turns later calls into no-ops. notifyAll releases threads waiting in
     * waitForTearDown.
     */
    @Override
    public synchronized void tearDown() {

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
        // The GL thread sees this flag on its next frame and calls tearDown, which ends this wait.
        exitRequested = true;
        while (!tearedDown) {
            try {
                log.debug("Entering wait()");
                wait(); // Will throw away and reacquire the lock.
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    @Override
    public void pumpPendingMessages(boolean doSwapBuffers) {
        // Several invalidate calls before a pump collapse into a single handleDrawEvent call.
        if (invalidateRequested) {
            activity.getNativeWrapper().handleDrawEvent();

            invalidateRequested = false;

            // Callers outside onDrawFrame pass true to present the frame on the current EGL
            // display and draw surface themselves.
            if (doSwapBuffers) {
                final EGL10 egl = (EGL10) EGLContext.getEGL();
                egl.eglSwapBuffers(egl.eglGetCurrentDisplay(), egl.eglGetCurrentSurface(EGL10.EGL_DRAW));
            }
        }
    }

    @Override
    public void quit() {
        // The exit takes effect on the next onDrawFrame, not within this call.
        exitRequested = true;
    }

    @Override
    public void invalidate() {
        invalidateRequested = true;
    }

    private void dumpImage(GL10 gl) {
        final DecimalFormat formatter = new DecimalFormat("0000");
        // The number is zero-padded to four digits, so 7 becomes "0007".
        String imageNumber = formatter.format(imageDumpCount++);
        String filepath = Environment.getExternalStorageDirectory().getPath() + "/3DMarkAndroid/image_" + imageNumber + ".png";

        // Any stale error is discarded, so the following glGetError reflects only glReadPixels.
        gl.glGetError(); //Cleanup

        // The buffer holds 4 bytes per pixel, so 1280x720 needs 3,686,400 bytes.
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4);
        gl.glReadPixels(0, 0, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixels);
        int glError = gl.glGetError();

        if (glError != GL10.GL_NO_ERROR)
            log.error("Image dump: GLError " + Integer.toString(glError));


        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.copyPixelsFromBuffer(pixels);

        //Compensate vertical up-down flip
        Matrix m = new Matrix();
        // GL rows come bottom-up, and scaling y by -1 saves the image upright.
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
