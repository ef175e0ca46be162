package app.sprite;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.io.IOException;
import java.util.Arrays;

import app.game2.DeviceUtil;
import mobi.teldebex.gamelib.GLView;

/**
 * Registry of the GL textures in use. Slot i of atlases holds the TextureAtlas (GL texture and its
 * regions) returned as index i by loadTexture, addBitmap or createRenderTarget. Slots count their
 * users and are freed and reused once the last one releases them. Also sets the blend state of the
 * draw passes.
 */
public class GLState
{
	public static TextureAtlas[] atlases = new TextureAtlas[16];
	public static int[] refs = new int[16];
	// Slots handed out so far, released ones included.
	public static int atlasCount;

	// Render target that TextureTile draws into, -1 when none is open.
	public static int currentFbo = -1;
	public static int currentRbo = -1;

	public static int findAtlasIndex(String key)
	{
		for (int i = 0; i < atlasCount; i++)
			if (atlases[i] != null && key.equals(atlases[i].name))
				return i;
		return -1;
	}

	/**
	 * Atlas key K is the image asset K.png; its regions come from K.reg (TextureAtlas.load's
	 * short format) when that asset exists, else the whole image is region 0. A key already loaded
	 * gets one more user. Returns -1 when the image asset is missing.
	 */
	public static int loadTexture(String key)
	{
		int index = findAtlasIndex(key);
		if (index != -1) {
			refs[index]++;
			return index;
		}
		byte[] png = DeviceUtil.loadAsset(key + ".png", 0);
		if (png == null)
			return -1;
		index = addBitmap(key, BitmapFactory.decodeByteArray(png, 0, png.length), false, true);
		try {
			GLView.activity.getAssets().open(key + ".reg").close();
		} catch (IOException e) {
			return index;
		}
		TextureAtlas atlas = atlases[index];
		atlas.load(key, true, atlas.width, atlas.height, DeviceUtil.loadAsset(key + ".reg", 0));
		return index;
	}

	/**
	 * Uploads the bitmap as a new texture with one full-size region. recycle frees the bitmap's
	 * pixels afterwards.
	 */
	public static int addBitmap(String key, Bitmap bitmap, boolean mipmap, boolean recycle)
	{
		int[] id = new int[1];
		GLES20.glGenTextures(1, id, 0);
		bindNew(id[0]);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		if (mipmap)
			GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
		TextureAtlas atlas = new TextureAtlas(id[0]);
		atlas.create(key, bitmap.getWidth(), bitmap.getHeight());
		if (recycle)
			bitmap.recycle();
		return put(atlas);
	}

	/**
	 * Creates an empty texture with a framebuffer (and depth renderbuffer) drawing into it, and
	 * leaves that framebuffer bound. Returns {atlas index, fbo, rbo}, or null when the framebuffer
	 * is incomplete.
	 */
	public static int[] createRenderTarget(String key, int width, int height)
	{
		int[] ids = new int[3];
		GLES20.glGenTextures(1, ids, 0);
		bindNew(ids[0]);
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
				GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
		GLES20.glGenFramebuffers(1, ids, 1);
		GLES20.glGenRenderbuffers(1, ids, 2);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, ids[1]);
		GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, ids[2]);
		GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, width, height);
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
				GLES20.GL_TEXTURE_2D, ids[0], 0);
		GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT,
				GLES20.GL_RENDERBUFFER, ids[2]);
		if (GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) != GLES20.GL_FRAMEBUFFER_COMPLETE) {
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
			GLES20.glDeleteFramebuffers(1, ids, 1);
			GLES20.glDeleteRenderbuffers(1, ids, 2);
			GLES20.glDeleteTextures(1, ids, 0);
			return null;
		}
		TextureAtlas atlas = new TextureAtlas(ids[0]);
		atlas.create(key, width, height);
		ids[0] = put(atlas);
		return ids;
	}

	/** Drops one user of the slot; the last one deletes the texture and frees the slot. */
	public static void releaseTexture(int index)
	{
		if (--refs[index] > 0)
			return;
		TextureAtlas atlas = atlases[index];
		GLES20.glDeleteTextures(1, new int[] { atlas.texId }, 0);
		atlas.release();
		atlases[index] = null;
		ShaderProgram.resetBinding();
	}

	public static TextureAtlas getAtlas(int index)
	{
		return atlases[index];
	}

	public static int getTexId(int index)
	{
		return atlases[index].texId;
	}

	/** Turns blending on with the normal function for premultiplied colours. */
	public static void beginPass()
	{
		GLES20.glEnable(GLES20.GL_BLEND);
		endPass();
	}

	/** Returns to the normal blend function after an additive glBlendFunc(1, 1). */
	public static void endPass()
	{
		GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
	}

	// Binds a new texture and sets its filter and clamping. The native side's cached binding is
	// reset, because it no longer matches.
	static void bindNew(int texId)
	{
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId);
		ShaderProgram.applyTextureFilter();
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		ShaderProgram.resetBinding();
	}

	static int put(TextureAtlas atlas)
	{
		int index = 0;
		while (index < atlasCount && atlases[index] != null)
			index++;
		if (index == atlases.length) {
			atlases = Arrays.copyOf(atlases, index * 2);
			refs = Arrays.copyOf(refs, index * 2);
		}
		if (index == atlasCount)
			atlasCount++;
		atlases[index] = atlas;
		refs[index] = 1;
		return index;
	}
}
