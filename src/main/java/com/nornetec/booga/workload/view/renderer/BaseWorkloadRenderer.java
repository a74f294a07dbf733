package com.nornetec.booga.workload.view.renderer;

import android.opengl.GLSurfaceView;

/**
 * A renderer that drives a native workload on the GL thread.
 */
public interface BaseWorkloadRenderer extends GLSurfaceView.Renderer {

    /**
     * Tears the native player down; runs on the GL thread.
     */
    void tearDown();

    /**
     * Asks the GL thread to tear down and blocks until it has.
     */
    void waitForTearDown();
}
