/*
 * Detects the device's OpenGL ES version and whether it supports float colour buffers, and returns
 * both as result extras. onCreate installs an OpenGLTestWorkloadView. When its renderer creates
 * the surface, it passes the GL version and extension strings to setData, which stores them and
 * ends the activity. finish turns the stored strings into the result. If building the view throws,
 * finish runs with both fields null, so the result is version "2.0" and false.
 */
package com.nornetec.dmandroid.application.util.opengl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class OpenGLTestActivity extends Activity {
    private static final String TAG = "OpenGlTestActivity";

    private String version = null;
    private String extensions = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            OpenGLTestWorkloadView view = new OpenGLTestWorkloadView(this, this);
            setContentView(view);
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void finish() {
        Intent data = new Intent();

        // Either the full float extension or the half-float extension is enough to report support.
        boolean floatExtSupported = extensions != null &&
                (extensions.contains("GL_EXT_color_buffer_float")
                        || extensions.contains("GL_EXT_color_buffer_half_float"));

        data.putExtra("OPENGL_EXTENSIONS_IMPLEMENTED", floatExtSupported);
        // Example: "OpenGL ES 3.1 v1" yields "3.1". Any string matching neither pattern, including
        // a null version, stays "2.0".
        String versionNum = "2.0";
        if (version != null) {
            if (version.contains("OpenGL ES 3.0")) {
                versionNum = "3.0";
            } else if (version.contains("OpenGL ES 3.1")) {
                versionNum = "3.1";
            }
        }
        data.putExtra("OPENGL_VERSION", versionNum);
        // A fixed result code of 1221 is set instead of the standard RESULT_OK.
        setResult(1221, data);
        super.finish();
    }

    /**
     * This is called from the GL thread in the renderer's onSurfaceCreated, so finish runs on that
     * thread.
     */
    public void setData(String _version, String _extensions) {
        version = _version;
        extensions = _extensions;
        finish();
    }
}
