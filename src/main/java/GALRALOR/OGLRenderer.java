package GALRALOR;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Reads the GPU vendor and renderer strings once the GL surface exists,
 * then closes the hosting activity.
 */
public class OGLRenderer implements GLSurfaceView.Renderer
{
	private Activity activity;

	public OGLRenderer(Activity _context)
	{
		this.activity = _context;
	}	
	
	public void onDrawFrame(GL10 gl)
	{
	}

	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
	}


	/**
	 * GL strings can be read only with a current context, which exists from this callback on. The
	 * results go into the shared CPUID instance, and then the hosting activity finishes with
	 * RESULT_OK.
	 */
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		CPUID cpuid = CPUID.getInstance();

		cpuid.socinfos.m_szGPUVendor  = gl.glGetString(GL10.GL_VENDOR);
		cpuid.socinfos.m_szGPURenderer= gl.glGetString(GL10.GL_RENDERER);
		
		this.activity.setResult(Activity.RESULT_OK);
		this.activity.finish();
	}
}
