package app.prefs;

/**
 * Keys of the game's encrypted assets: logosKey is the AES key of Logos/logos.dat.
 */
public final class AssetKeys {
	public static final byte[] logosKey = { 0x4c, 0x71, 0x2e, (byte) 0x93, 0x05, (byte) 0xd8, 0x6a, (byte) 0xf1,
		0x37, (byte) 0xbc, 0x52, 0x0e, (byte) 0xa4, 0x19, (byte) 0xc6, 0x7b };
}
