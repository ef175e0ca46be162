/*
 * Static helpers for the game's Android host: installed-package lookups, colour conversion between
 * packed RGB and HSV, an int-wise byte mask, free data-storage size, asset loading, and
 * millimetre/pixel conversion. Several helpers reach the platform through the static
 * GLView.activity rather than the Context they are given, so that activity must be set before they
 * are called. The package name, display metrics and millimetre scale are cached in public static
 * fields on first use and are not refreshed by these methods, so a later configuration change does
 * not reach them.
 */
package app.game2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;

import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.HashSet;
import java.util.Set;

import javax.crypto.Cipher;

import app.log.Logger;
import mobi.teldebex.gamelib.GLView;

/**
 * The class contains different utilities
 */

public class DeviceUtil
{
	public static final byte[] keyBytes = "YOUR_16BYTE_KEY_".getBytes();
	public static Cipher cipher = null;
	public static String cachedString;

	static
	{
		"0123456789ABCDEF".toCharArray();
	}

	public static boolean isPackageInstalled(Context context, final String cp)
	{
		// A package counts as installed only when its version code is positive, because
		// getVersionCode also returns 0 for a package that is not found.
		return getVersionCode(context, cp) > 0;
	}

	/**
	 * The context argument is ignored; the lookup always goes through GLView.activity.
	 */
	public static int getVersionCode(Context context, final String cp)
	{
        try
        {
            PackageInfo pInfo = GLView.activity.getPackageManager()
                .getPackageInfo(cp, 0x1);
            // From API 28 the long version code is cast to int, which keeps only its low 32 bits;
            // older devices read the int field.
            return Build.VERSION.SDK_INT >= 28 ? (int) pInfo.getLongVersionCode() : pInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e) {}

        return 0;
	}

	public static String getPackageName()
	{
		// Only a non-null name is cached, so while the lookup yields null every call queries
		// again.
		if (packageName == null)
		{
			final String name = GLView.activity.getApplicationContext().getPackageName();
			if (name != null) packageName = name;
		}

		return packageName;
	}
	public static String packageName;

	////////////////////////////////////////////////////////////////////////////////////

	public static int hsvToRgb(float h, float s, float v)
	{
		// Saturation and value are taken in percent (0 to 100) and scaled to 0..1, and the alpha
		// byte is masked off; for example h=0, s=100, v=100 gives 0xFF0000.
		return Color.HSVToColor(new float[]{h, s / 100f, v / 100f}) & 0x00FFFFFF;
	}

	public static float[] rgbToHsv(int color)
	{
		float[] hsv = new float[3];
		// Alpha bits are ignored, and unlike hsvToRgb the returned saturation and value are in
		// 0..1, not percent.
		Color.RGBToHSV((color >> 16) & 0xFF, (color >> 8) & 0xFF, (color >> 0) & 0xFF, hsv);
		return hsv;
	}

	public static byte[] xorBytes(byte[] src, int mask)
	{
		// Bytes are read as big-endian ints, so trailing bytes past a multiple of four are
		// dropped: a 6-byte input yields 4 bytes.
		IntBuffer buf = ByteBuffer.wrap(src).order(ByteOrder.BIG_ENDIAN).asIntBuffer();
		int[] src4 = new int[buf.remaining()];
		buf.get(src4);

		for (int z = 0; z < src4.length; ++z)
			src4[z] = (mask | src4[z]) & ~(mask & src4[z]);

		// A newly allocated buffer is big-endian, so the ints are written back in the byte order
		// they were read.
		final ByteBuffer buf2 = ByteBuffer.allocate(src4.length * 4);
		buf2.asIntBuffer().put(src4);
	 
	 	return buf2.array();
	}

	public static long getFreeStorage()
	{
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());

		long bSize, aBlocks;

		bSize = stat.getBlockSize();
		aBlocks = stat.getAvailableBlocks();

		// The product of block size and the blocks available to the app gives free bytes on the
		// data partition, computed in long.
		return bSize * aBlocks;
	}

	public static byte[] loadAsset(String filename, int offset)
	{
		byte[] temp;
		int len;

		// The stream is closed on every way out of the try.
		try (final InputStream strm = GLView.activity.getAssets().open(filename))
		{
			strm.skip(offset);
			// The buffer is sized from what the stream reports as remaining after the skip; the
			// loop then reads until that buffer is full or the stream ends.
			len = strm.available();
			temp = new byte[len];
			for (int pos = 0, read = 0;;)
			{
				read = strm.read(temp, pos, len - pos);
				if (read < 0) break;
				pos += read;
				if (pos >= len) break;
			}
		}
		catch (Exception e)
		{
			// Any failure, including a missing asset, is logged and yields null, so callers must
			// check the result.
			Logger.error("loadByteArray", "Can't to load file: " + "'" + filename + "'");
			temp = null;
		}

		return temp;
	}

	public static DisplayMetrics displayMetrics = null;

	public static float pxToMm(float pixels)
	{
		if (displayMetrics == null)
			displayMetrics = GLView.activity.getResources().getDisplayMetrics();
		// densityDpi counts dots per 25.4 mm inch; at 320 dpi, 320 pixels give 25.4 mm.
		return pixels * 25.4f / displayMetrics.densityDpi;
	}

	public static float mmToPx(float millimetres)
	{
		if (displayMetrics == null)
			displayMetrics = GLView.activity.getResources().getDisplayMetrics();
		return millimetres * displayMetrics.densityDpi / 25.4f;
	}

	public static float cachedScale = -1;

	public static float mmToScaledPx(float inMm)
	{
		// -1 marks the scale as not yet computed; once set it is kept, even if the device later
		// rotates.
		if (cachedScale == -1)
		{
			/* scale relative to 50 mm of the screen side chosen by the orientation */
			final Configuration c = GLView.activity.getResources().getConfiguration();
			// With a 700 px side at 350 dpi the side is 50.8 mm, the scale is 1.016, and 10 mm
			// then maps to about 137.8 px times 1.016, near 140 px.
			cachedScale = pxToMm(c.orientation == Configuration.ORIENTATION_LANDSCAPE ||
					c.orientation == Configuration.ORIENTATION_SQUARE ?
					GLView.screenHeight : GLView.screenWidth) / 50.0f;
		}

		return cachedScale * mmToPx(inMm);
	}

	@Deprecated
	public static int hsvToRgbCompat(float h, float s, float v)
	{
		return GLView.HSV2RGB(h, s, v);
	}

	public static float round(float value, int scale)
	{
		// Going through Float.toString keeps the short decimal form, so 2.345f at scale 2 rounds
		// half up to 2.35.
		return new BigDecimal(Float.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	public static long cachedValue = -1;

	public static String uniqueChars(String elements)
	{
		// Duplicates are dropped, output order follows HashSet iteration rather than the input, an
		// empty input gives an empty string, and a null input throws NullPointerException.
		String tmp = "";
		final Set<Character> buf = new HashSet<>();

		for (char c: elements.toCharArray())
			buf.add(c);

		for (Character c: buf)
			tmp += c;

		return tmp;
	}

}
