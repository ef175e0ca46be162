/*
 * Keeps the GL context alive across a configuration change: when the owner is changing
 * configurations, destroyContext stores the context in the static GLView.eglContext instead of
 * destroying it, and the next createContext returns that stored context. Otherwise a new OpenGL ES
 * 2 context is created, and destroyed normally when released.
 */
package app.game2;

import android.opengl.EGL14;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

import mobi.teldebex.gamelib.GLView;

public class GLContextFactory implements GLSurfaceView.EGLContextFactory 
{
	public final GLView owner;

	public GLContextFactory(GLView owner)
	{
		this.owner = owner;
	}

	@Override
	public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) 
	{
		final EGLContext shared = GLView.eglContext;
		if (shared != null)
		{
			// Clearing the slot means only the first create after a stash reuses the context.
			GLView.eglContext = null;
			return shared;
		}
		else
		{
			int[] attrList = {
                    EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                    EGL14.EGL_NONE
            };
			return egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attrList);
		}
	}

	@Override
	public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) 
	{
		if (owner.changingConfigs)
		{
			GLView.eglContext = context;
		}
		else
		{
			// A failed destroy throws with the EGL error code.
			if (!egl.eglDestroyContext(display, context))
				throw new RuntimeException("My:egl Destroy Cnt fail: err " + egl.eglGetError());
		}
	}
}
