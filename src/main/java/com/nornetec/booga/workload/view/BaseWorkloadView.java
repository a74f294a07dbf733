/*
 * An abstract GLSurfaceView base that also declares the EGL context factory interface. Each
 * subclass therefore supplies its own context creation and destruction, and exposes the renderer
 * it installs through getRenderer.
 */
package com.nornetec.booga.workload.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.nornetec.booga.workload.view.renderer.BaseWorkloadRenderer;

/**
 * Extend to implement GL<n> surface views
 */
public abstract class BaseWorkloadView extends GLSurfaceView implements GLSurfaceView.EGLContextFactory
{
    public BaseWorkloadView(Context context)
    {
        super(context);
    }

    public BaseWorkloadView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public abstract BaseWorkloadRenderer getRenderer();
}
