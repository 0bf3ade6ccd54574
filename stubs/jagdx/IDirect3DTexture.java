package jagdx;

/**
 * Plain stand-in for the host's Direct3D binding (a Windows/GPU library that is not here): it
 * draws nothing; a 2D texture's memory, its rows padded to the device's row alignment.
 */
public class IDirect3DTexture extends IDirect3DBaseTexture {
	/** The texels, row after row at the row pitch. */
	public final byte[] memory;
	private final int rowPitch;

	IDirect3DTexture(int width, int height, int format) {
		rowPitch = IDirect3DDevice.align(width * IDirect3DDevice.texelSize(format),
				IDirect3DDevice.rowAlignment);
		memory = new byte[rowPitch * height];
	}

	/** Locks the whole rectangle into {@code out}. */
	public int LockRect(int level, int flags, PixelBuffer out) {
		// Only level 0 exists; Direct3D locks any level the texture has.
		if (level != 0) {
			return IDirect3DDevice.INVALID_CALL;
		}
		out.lock(memory, rowPitch, memory.length);
		return 0;
	}

	public int UnlockRect(int level) {
		return 0;
	}
}
