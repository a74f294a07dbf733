/*
 * Draws nothing. Its only work is, on surface creation, to read the GL version and extension
 * strings and pass them to the activity, which then finishes. The GL handle is also stored, so
 * getGl10 returns null until the first surface is created.
 */
package com.nornetec.dmandroid.application.util.opengl;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenGLTestRenderer implements GLSurfaceView.Renderer {
    private static final Logger logger = LoggerFactory.getLogger(OpenGLTestRenderer.class);

    private final OpenGLTestActivity activity;
    private GL10 gl10 = null;

    public OpenGLTestRenderer(OpenGLTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        logger.debug("onSurfaceCreated");

        gl10 = gl;
        // setData triggers finish, so this is the last useful step of the probe.
        activity.setData(gl.glGetString(GL10.GL_VERSION), gl.glGetString(GL10.GL_EXTENSIONS));
    }

    public GL10 getGl10() {
        return gl10;
    }
}
