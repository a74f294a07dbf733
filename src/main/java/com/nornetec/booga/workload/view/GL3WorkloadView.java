/*
 * An OpenGL ES 3 surface view that registers itself as the EGL context factory, creates contexts
 * requesting client version 3 through a raw attribute, and installs a GL3Renderer. It keeps
 * GLSurfaceView's default config chooser and has no touch handling.
 */
package com.nornetec.booga.workload.view;

import com.nornetec.booga.workload.BaseNativeWorkloadActivity;
import com.nornetec.booga.workload.view.renderer.BaseWorkloadRenderer;
import com.nornetec.booga.workload.view.renderer.GL3Renderer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GL3WorkloadView extends BaseWorkloadView
{
    private static final Logger log = LoggerFactory.getLogger(GL3WorkloadView.class);

    /**
     * EGL10 has no constant for this attribute, so its value is declared here.
     */
    private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    /**
     * createContext casts this to int, which truncates; a value such as 3.1 would still request 3.
     */
    private static double glVersion = 3.0;

    private GL3Renderer renderer = null;

    public GL3WorkloadView(BaseNativeWorkloadActivity activity)
    {
        super(activity);

        // Both calls must come before setRenderer, as GLSurfaceView requires.
        this.setEGLContextFactory(this);
        this.setEGLContextClientVersion(3);

        renderer = new GL3Renderer(this, activity);
        this.setRenderer(renderer);
    }

    @Override
    public javax.microedition.khronos.egl.EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig)
    {
        log.debug("Requesting OpenGL ES {} context...", glVersion);
        int[] attrib_list = { EGL_CONTEXT_CLIENT_VERSION, (int)glVersion, EGL10.EGL_NONE };
        // No context is shared. Whatever eglCreateContext returns is passed back, including
        // EGL_NO_CONTEXT on failure.
        return egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
    }

    @Override
    public void destroyContext(EGL10 egl10, EGLDisplay eglDisplay, EGLContext eglContext)
    {
        egl10.eglDestroyContext(eglDisplay, eglContext);
    }

    @Override
    public BaseWorkloadRenderer getRenderer()
    {
        return renderer;
    }
}
