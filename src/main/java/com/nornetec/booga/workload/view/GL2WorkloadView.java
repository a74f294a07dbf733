/*
 * An OpenGL ES 2.0 surface view that draws a native workload through GL2Renderer. It may pick an
 * EGL config matching the MSAA, color and depth settings, and it turns touch input into play and
 * cue calls on the native wrapper. Touch input is handled only after setTouchEventsEnabled(true).
 * onTouchEvent first updates the pointer count, then calls the listener's onUp or onMove for up
 * and move actions, and finally hands the event to the GestureDetector, which calls onDown.
 */
package com.nornetec.booga.workload.view;

import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.nornetec.arielle.license.LicenseManagerFactory;
import com.nornetec.arielle.model.types.SettingType;
import com.nornetec.booga.workload.BaseNativeWorkloadActivity;
import com.nornetec.booga.workload.view.renderer.BaseWorkloadRenderer;
import com.nornetec.booga.workload.view.renderer.GL2Renderer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GL2WorkloadView extends BaseWorkloadView implements GLSurfaceView.EGLConfigChooser
{
    private final static Logger logger = LoggerFactory.getLogger(GL2WorkloadView.class);

    private BaseNativeWorkloadActivity workloadActivity = null;
    private GL2Renderer renderer = null;
    private GestureDetector gestureDetector = null;
    private WorkloadGestureListener gestureListener = null;
    /**
     * Touch handling is off by default; onTouchEvent ignores all input until this is set.
     */
    private boolean touchEventsEnabled = false;

    public GL2WorkloadView(BaseNativeWorkloadActivity activity)
    {
        super(activity);
        workloadActivity = activity;

        // Notify that we will be using GL ES 2.0 context.
        this.setEGLContextClientVersion(2);

        renderer = new GL2Renderer(this, activity);

        int eglMSAA = activity.getIntegerSetting(SettingType.EGL_MSAA);
        int eglColorBpp = activity.getIntegerSetting(SettingType.EGL_COLOR_BPP);
        int eglDepthBpp = activity.getIntegerSetting(SettingType.EGL_DEPTH_BPP);

        boolean customRunAllowed = LicenseManagerFactory.getLicenseManager().getLicenseInfo().isCustomRunAllowed();

        // The custom chooser is installed only when the license allows custom runs and at least
        // one setting is nonzero, where 0 means no preference. GLSurfaceView requires
        // setEGLConfigChooser to be called before setRenderer, which is why this comes first.
        if( customRunAllowed && (eglMSAA != 0 || eglColorBpp != 0 || eglDepthBpp != 0) )
        {
            // Chooses here desired EGL config. Otherwise leaves it to the default chooser.
            this.setEGLConfigChooser(this);
        }

        setRenderer(renderer);

        // Set up gesture detection
        this.requestFocus();
        this.setFocusableInTouchMode(true);
        gestureListener = new WorkloadGestureListener();
        gestureDetector = new GestureDetector(activity, gestureListener);
    }

    @Override
    public javax.microedition.khronos.egl.EGLContext createContext(EGL10 egl10, EGLDisplay eglDisplay, EGLConfig eglConfig)
    {
        return null;
    }

    @Override
    public void destroyContext(EGL10 egl10, EGLDisplay eglDisplay, EGLContext eglContext)
    {
    }

    /**
     * The settings are re-read when GLSurfaceView asks for a config. A first eglChooseConfig call
     * only counts the candidates, and a second call fetches them. eglChooseConfig treats sizes and
     * samples as minimums, so candidates can exceed the request. The loop below therefore looks
     * for exact matches. For example, settings of 4 samples, 32 color bits and 0 depth accept a
     * config with 4 samples, buffer size 32 and any depth size.
     */
    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
    {
        final int eglMSAA = workloadActivity.getIntegerSetting(SettingType.EGL_MSAA);
        final int eglColorBpp = workloadActivity.getIntegerSetting(SettingType.EGL_COLOR_BPP);
        final int eglDepthBpp = workloadActivity.getIntegerSetting(SettingType.EGL_DEPTH_BPP);

        logger.debug("Looking for EGL config with EGL_SAMPLES " + Integer.toString(eglMSAA)
                        + "; EGL_BUFFER_SIZE " + Integer.toString(eglColorBpp)
                        + "; EGL_DEPTH_SIZE " + Integer.toString(eglDepthBpp));

        int[] returnNumConfigs = new int[1];
        int[] attribList = new int[]{ EGL10.EGL_BUFFER_SIZE, eglColorBpp,
                                      EGL10.EGL_DEPTH_SIZE, eglDepthBpp,
                                      EGL10.EGL_SAMPLES, eglMSAA,
                                      EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                                      EGL10.EGL_NONE};

        egl.eglChooseConfig(display, attribList, null, 0, returnNumConfigs);
        logger.debug("Got " + Integer.toString(returnNumConfigs[0]) + " EGL configs:");

        int numConfigs = returnNumConfigs[0];
        // This throws when no config meets even the minimums, instead of falling back.
        if( numConfigs == 0 )
        {
            throw new IllegalArgumentException("No EGL config found for given parameters.");
        }

        EGLConfig[] configs = new EGLConfig[numConfigs];

        egl.eglChooseConfig(display, attribList, configs, numConfigs, returnNumConfigs);

        EGLConfig correctConfig = null;

        // debug
        for (EGLConfig config : configs)
        {
            int foundMSAA[] = new int[1];
            int foundColorBpp[] = new int[1];
            int foundDepthBpp[] = new int[1];

            egl.eglGetConfigAttrib(display, config, EGL10.EGL_SAMPLES, foundMSAA);
            egl.eglGetConfigAttrib(display, config, EGL10.EGL_BUFFER_SIZE, foundColorBpp);
            egl.eglGetConfigAttrib(display, config, EGL10.EGL_DEPTH_SIZE, foundDepthBpp);

            logger.debug("Config: EGL_SAMPLES " + Integer.toString(foundMSAA[0])
                            + "; EGL_BUFFER_SIZE " + Integer.toString(foundColorBpp[0])
                            + "; EGL_DEPTH_SIZE " + Integer.toString(foundDepthBpp[0]));
        }

        // The first config that matches every nonzero setting exactly wins; a zero setting matches
        // any value.
        for (EGLConfig config : configs)
        {
            int foundMSAA[] = new int[1];
            int foundColorBpp[] = new int[1];
            int foundDepthBpp[] = new int[1];

            egl.eglGetConfigAttrib(display, config, EGL10.EGL_SAMPLES, foundMSAA);
            egl.eglGetConfigAttrib(display, config, EGL10.EGL_BUFFER_SIZE, foundColorBpp);
            egl.eglGetConfigAttrib(display, config, EGL10.EGL_DEPTH_SIZE, foundDepthBpp);

            // Check config values and return
            if((eglMSAA == 0 || (foundMSAA[0] == eglMSAA))
                    && (eglColorBpp == 0 || (foundColorBpp[0] == eglColorBpp))
                    && (eglDepthBpp == 0 || (foundDepthBpp[0] == eglDepthBpp)))
            {
                logger.debug("Choosing config: EGL_SAMPLES " + Integer.toString(foundMSAA[0])
                                + "; EGL_BUFFER_SIZE " + Integer.toString(foundColorBpp[0])
                                + "; EGL_DEPTH_SIZE " + Integer.toString(foundDepthBpp[0]));

                correctConfig = config;
                break;
            }
        }

        // Falls back to the first returned config when every returned config exceeds at least one
        // requested nonzero value.
        return correctConfig != null ? correctConfig : configs[0];
    }

    @Override
    public BaseWorkloadRenderer getRenderer()
    {
        return renderer;
    }


    /* Touch event handling */
    class WorkloadGestureListener extends GestureDetector.SimpleOnGestureListener
    {
        /**
         * onDown sets this and onUp clears it. onUp returns it, reporting whether a down was seen
         * since the last up.
         */
        private boolean handling = false;
        /**
         * Toggled each time a second pointer joins a single one. While true, lifting the finger
         * does not resume playback.
         */
        private boolean paused = false;
        private int previousPointerCount = 0;
        /**
         * The X position of the last applied move, used as the baseline for the next cue distance.
         */
        private float previousX = 0;

        /**
         * This is called by onTouchEvent for ACTION_UP, not by the detector. It resumes playback
         * when not paused and a single pointer is lifted.
         */
        public boolean onUp(MotionEvent e)
        {
            if( !paused )
            {
                if( e.getPointerCount() == 1 )
                {
                    workloadActivity.getNativeWrapper().play(true);
                }
            }

            boolean returnValue = handling;
            handling = false;
            return returnValue;
        }

        @Override
        public boolean onDown(MotionEvent e)
        {
            // Every touch start pauses playback, and onUp resumes it.
            workloadActivity.getNativeWrapper().play(false); //pause
            if(e.getPointerCount() == 1)
            {
                previousX = e.getX();
            }

            handling = true;
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        public void updatePointerCount(MotionEvent e)
        {
            // For example, a second finger arriving (count 1 to 2) flips paused, but a third
            // finger (2 to 3) does not.
            if( previousPointerCount == 1 && e.getPointerCount() > 1 )
            {
                paused = !paused;
            }
            previousPointerCount = e.getPointerCount();
        }

        /**
         * A one-finger horizontal drag is sent as a cue of a fifth of the pixel distance; a 50 px
         * drag right gives cue(10.0). previousX advances only when the finger actually moved.
         */
        public void onMove(MotionEvent e)
        {
            if( e.getPointerCount() == 1 )
            {
                float distance = e.getX() - previousX;
                if( distance != 0 )
                {
                    workloadActivity.getNativeWrapper().cue(distance / 5.0f);
                    previousX = e.getX();
                }
            }
        }
    }

    public void setTouchEventsEnabled(boolean enabled)
    {
        touchEventsEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent)
    {
        if( !touchEventsEnabled )
        {
            return false;
        }
        else
        {
            gestureListener.updatePointerCount(motionEvent);

            // ACTION_UP arrives only when the last pointer lifts. Secondary pointers lifting
            // arrive as ACTION_POINTER_UP and do not reach onUp.
            if( motionEvent.getAction() == MotionEvent.ACTION_UP )
            {
                gestureListener.onUp(motionEvent);
            }
            if( motionEvent.getAction() == MotionEvent.ACTION_MOVE )
            {
                gestureListener.onMove(motionEvent);
            }

            // The detector's result is returned. Because onDown returns true, the view keeps
            // receiving the rest of the gesture.
            return gestureDetector.onTouchEvent(motionEvent);
        }
    }
}
