/*
 * Loads GLSL vertex and fragment sources from assets, turns @{value unit} placeholders into pixel
 * numbers for the current screen, and compiles and links them into static tables. compileShader
 * caches each compiled shader id by its full path, so pairs that share a source reuse one shader.
 * create links a pair into a ShaderProgram, which looks up its attribute and uniform locations.
 * init fills programs, and use makes one of them current and hands its locations to GLView, with
 * activeProgram remembering the current index. The GLES20 calls need a current GL context on the
 * calling thread.
 */
package app.sprite;

import android.opengl.GLES20;

import app.ads.AdException;
import app.game2.DeviceUtil;

import app.log.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;

import mobi.teldebex.gamelib.GLView;

public class ShaderProgram
{

/**
 * Acts on whichever texture is bound to GL_TEXTURE_2D at the time, so the texture must be bound
 * first; texLinear picks smooth or pixel-exact sampling.
 */
public static final void applyTextureFilter()	{
	if (texLinear) {
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
				GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
				GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
	}
	else {
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
				GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
				GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
	}
}

public static 	boolean texLinear = false;

	public static final FloatBuffer scratchBuffer;
	static {
		// Sixteen bytes hold four floats; after they are filled with 0 to 3, the position is reset
		// so readers start at the first value.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(16);
		byteBuffer.order(ByteOrder.nativeOrder());
		scratchBuffer = byteBuffer.asFloatBuffer();
		for (int i=0; i<4; i++)
			scratchBuffer.put(i);
		scratchBuffer.position(0);
		ByteBuffer.allocateDirect(8*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

/**
 * Returns null when either shader fails, since compileShader reports failures as values below 1.
 * It also returns null when linking fails, after logging and deleting the program.
 */
public static ShaderProgram create(String vert, String frag) {
	int vertId = compileShader(true, vert);
	if (vertId <= 0) return null;
	int fragId = compileShader(false, frag);
	if (fragId <= 0) return null;
	int id = GLES20.glCreateProgram();
	if (id != 0) {
		GLES20.glAttachShader(id, vertId);
		GLES20.glAttachShader(id, fragId);
		GLES20.glLinkProgram(id);
		int[] linkStatus = new int[1];
		GLES20.glGetProgramiv(id, GLES20.GL_LINK_STATUS, linkStatus, 0);
		if (linkStatus[0] != GLES20.GL_TRUE) {
			Logger.error("ProgramGL", "Could not link program: ");
			Logger.error("ProgramGL", GLES20.glGetProgramInfoLog(id));
			GLES20.glDeleteProgram(id);
			id = -1;
		}
	}
	if (id <= 0)
		return null;

	return new ShaderProgram(id);
}

public static final HashMap<String, Integer> vertexCache = new HashMap<String, Integer>();
public static final HashMap<String, Integer> fragmentCache = new HashMap<String, Integer>();

public static int compileShader(boolean vertex, String path) {
	// The extension is added here, so callers pass a base path and the same base yields separate
	// vertex and fragment cache entries.
	path = path + (vertex ? ".vert" : ".frag");
	HashMap<String, Integer> cache = vertex ? vertexCache : fragmentCache;
	// Only successful compiles are stored, so a failing path is loaded and compiled again on every
	// call.
	if (cache.containsKey(path)) {
		return cache.get(path).intValue();
	}

	// Failures return distinct codes: -2 for a missing asset, -3 when the bytes cannot become a
	// string, and -4 when GL creation or compilation fails.
	byte[] data = DeviceUtil.loadAsset(path, 0);
	if (data == null) return -2;
	String text;
	try {
		text = new String(data);
	}
	catch (Exception e) {
		return -3;
	}

	int	id = 0;
	final	int	shaderType = 	vertex ? GLES20.GL_VERTEX_SHADER: 	GLES20.GL_FRAGMENT_SHADER;

	float ms = GLView.screenWidth < GLView.screenHeight ? GLView.screenHeight : GLView.screenWidth;
	float ns = GLView.screenWidth < GLView.screenHeight ? GLView.screenWidth  : GLView.screenHeight;

	// replace every @{value unit} placeholder with its value in pixels
 	int p = -2;
	// p starts at -2 so the first search begins at 0. Each placeholder is replaced by digits
	// without "@{", so resuming two characters past p cannot find it again.
	while ((p = text.indexOf("@{", p + 2)) != -1) {
		int p2 = text.indexOf("}", p + 2); 	if (p2 == -1) 		throw new AdException(4, 1);
		final String vk = text.substring(p, p2 + 1);
		// The inside is upper-cased and trimmed, so units match case-insensitively and surrounding
		// spaces are ignored. For example, "@{ 50 %w }" on a 1080 px wide screen becomes 50 × 10.8
		// = 540 before DeviceUtil.round.
		final String v = text.substring(p + 2, p2).toUpperCase().trim();

		float mp = 1f; //Mult
		String vs = "-1";

		if (v.endsWith("MM"))  		{
			mp = DeviceUtil.mmToPx(1.f);
			vs = v.substring(0, v.length() - 2);
		}
		else if (v.endsWith("PX"))  {
			vs = v.substring(0, v.length() - 2);
		}
		else if (v.endsWith("%MAX"))  {
			mp = ms / 100f;
			vs = v.substring(0, v.length() - 4);
		}
		else if (v.endsWith("%MIN"))  {
			mp = ns / 100f;
			vs = v.substring(0, v.length() - 4);
		}
		else if (v.endsWith("%W"))  {
			mp = GLView.screenWidth / 100f;
			vs = v.substring(0, v.length() - 2);
		}
		else if (v.endsWith("%H"))  {
			mp = GLView.screenHeight / 100f;
			vs = v.substring(0, v.length() - 2);
		}
		else {
			// Any other suffix, including a bare number, is rejected, with the whole shader text
			// in the message.
			throw new AdException(4, 2, "InShad vrt= " + shaderType + ": val='" + v + "' || par='" + vk + "' || all='" + text + "'");
		}
		float vf = Float.parseFloat(vs.trim()) * 1f * mp;

		vf = DeviceUtil.round(vf, 2);
		text = text.replace(vk, "" + vf);
	}

	id = GLES20.glCreateShader(shaderType);
	if (id != 0) {
		GLES20.glShaderSource(id, text);
		GLES20.glCompileShader(id);
		int[] compiled = new int[1];
		GLES20.glGetShaderiv(id, GLES20.GL_COMPILE_STATUS, compiled, 0);
		if (compiled[0] == 0) {
			Logger.error("ProgramGL", "N'Comp Shader type: " + shaderType + ": '" + path + "'");
			Logger.error("ProgramGL", GLES20.glGetShaderInfoLog(id));
			GLES20.glDeleteShader(id);
			id = 0;
		}
	}
	if (id == 0)
		return -4;

	cache.put(path, id);
	return id;
}

	public static ShaderProgram programs[];
public	static int activeProgram = -1;
public static	int activeIndex;
	
public static final void init(String folderPath, String[][]	files, int dev)
	{	
		// files[i] holds a vertex base name at 0 and a fragment base name at 1, both relative to
		// folderPath; dev is the index of the default pair.
		programs = new ShaderProgram[files.length];
		activeIndex = dev;

		ShaderProgram dshp = create(folderPath + files[dev][0], folderPath + files[dev][1]);
		// Only the default pair is required; any other pair that fails to build gets the default
		// program in its slot.
		if (dshp == null) 			throw new AdException(4, 0);

		for (int i = 0; i < files.length; i++) {	
			// The default pair is already linked.
			ShaderProgram	shp = i == dev ? dshp : create(folderPath + files[i][0], folderPath + 	files[i][1]);     	
		 	if (shp == null)	programs[i] = dshp;
			else 	programs[i] = shp;
		}

		use(activeIndex);

}	//EOF init

	public static final void use(final int prIndex)	{
		// Skipping an already active index avoids rebinding, but requires activeProgram to match
		// the program actually current in GL.
		if (activeProgram == prIndex)	return;
	 	ShaderProgram shp = programs[prIndex];

        GLES20.glUseProgram(shp.programId);
        activeProgram = prIndex;

		GLView.ProgramInitShadersProgram(
				shp.posLocation
				, shp.texCoordLocation
				, shp.colorLocation
				, shp.useTexLocation

				, shp.mvpLocation
				, shp.timeLocation
				, shp.param1Location
				, shp.param2Location

				, shp.vertIdLocation
				, shp.vec2Location
		);

	}	//EOF use

public static void setTransform(float[] mat) {
	GLView.ProgramSetVertexesTrans(mat);
}

public static void resetBinding() 	{
	 GLView.ProgramResetLastBindedTextureID();
}

public static final float[] tmpMatrix = new float[16];

	public final	int	posLocation, texCoordLocation;
	public final	int	colorLocation, useTexLocation;

	public final int 	mvpLocation, timeLocation, param1Location, param2Location;
	public final int vertIdLocation, vec2Location;

	public final int programId;

public ShaderProgram(int programId)
{
    this.programId = programId;
    posLocation = GLES20.glGetAttribLocation(programId, "aPos");
    // aPos, aColor and uMxVP are required and make the constructor throw. The other lookups yield
    // -1 when a shader lacks them, and that -1 is passed to GLView as is.
    if (posLocation == -1)
        throw new RuntimeException("Could not get attrib location for aPos");
    texCoordLocation = GLES20.glGetAttribLocation(this.programId, "aTexCoord");
    useTexLocation = GLES20.glGetUniformLocation(this.programId, "useTex");

    colorLocation = GLES20.glGetAttribLocation(this.programId, "aColor");
    if (colorLocation == -1)
        throw new RuntimeException("Could not get attrib location for aColor");

    mvpLocation = GLES20.glGetUniformLocation(this.programId, "uMxVP");
    if (mvpLocation == -1)
        throw new RuntimeException("Could not get attrib location for uMxVP");

    timeLocation = GLES20.glGetUniformLocation(this.programId, "uTime");

    param1Location = GLES20.glGetUniformLocation(this.programId, "ufParam1");
    param2Location = GLES20.glGetUniformLocation(this.programId, "ufParam2");

    vertIdLocation = GLES20.glGetAttribLocation(this.programId, "aVertId");
    vec2Location = GLES20.glGetAttribLocation(this.programId, "aVec2XY");
}

}
