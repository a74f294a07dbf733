/*
 * A GLSurfaceView that acts as its own EGL context factory, so it controls the attributes used to
 * create the context. The constructor registers the factory and client version before calling
 * setRenderer. GLSurfaceView rejects those setters once a renderer is set, so this order must be
 * kept. createContext builds a context for client version 2, taken from glVersion. The renderer
 * then reads the GL strings on that context and reports them to the activity.
 */
package com.nornetec.dmandroid.application.util.opengl;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenGLTestWorkloadView extends GLSurfaceView implements GLSurfaceView.EGLContextFactory {
    private static final String TAG = "OpenGLTestWorkloadView";

    /**
     * glVersion is static and shared by all instances. It is cast to int, so 2.0 becomes 2 in the
     * attribute list.
     */
    private static double glVersion = 2.0;

    private final static Logger logger = LoggerFactory.getLogger(OpenGLTestWorkloadView.class);

    /**
     * This is the attribute key that precedes the version value in attrib_list.
     */
    private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

    private final OpenGLTestActivity activity;
    private OpenGLTestRenderer renderer = null;
    private EGLContext eglContext = null;

    public OpenGLTestWorkloadView(Context context, OpenGLTestActivity activity) {
        super(context);
        this.activity = activity;
        setEGLContextFactory(this);
        setEGLContextClientVersion(2);

        renderer = new OpenGLTestRenderer(activity);
        setRenderer(renderer);
    }

    @Override
    public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
        // EGL reads this as key/value pairs ended by EGL_NONE, here {client-version key, 2,
        // EGL_NONE}.
        int[] attrib_list = {
                EGL_CONTEXT_CLIENT_VERSION, (int) glVersion,
                EGL10.EGL_NONE
        };

        // attempt to create the context
        EGLContext context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
        // A failure is only logged. The context is returned unchanged either way, so GLSurfaceView
        // handles the failed case.
        if (context == null || context == EGL10.EGL_NO_CONTEXT) {
            logger.debug("Could not create context");
        } else {
            logger.debug("Was able to create context");
        }
        return context;
    }

    @Override
    public void destroyContext(EGL10 egl10, EGLDisplay eglDisplay, EGLContext eglContext) {
        // GLSurfaceView calls this when it tears down the surface, to release the context created
        // above.
        egl10.eglDestroyContext(eglDisplay, eglContext);
    }

    public EGLContext getEglContext() {
        return eglContext;
    }

    public OpenGLTestRenderer getRenderer() {
        return renderer;
    }
}
