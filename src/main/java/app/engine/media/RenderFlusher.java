package app.engine.media;

import android.opengl.GLES20;

/**
 * Pushes the GL commands issued so far to the GPU before the view pauses.
 */
public class RenderFlusher
{
	public static void flush()
	{
		GLES20.glFlush();
	}
}
