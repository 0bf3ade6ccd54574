package jagdx;

/**
 * Plain stand-in for the host's Direct3D binding (a Windows/GPU library that is not here): it
 * draws nothing; a volume texture's memory, its rows and slices padded to the device's alignments.
 */
public class IDirect3DVolumeTexture extends IDirect3DBaseTexture {
	/** The texels, slice after slice at the slice pitch, row after row at the row pitch. */
	public final byte[] memory;
	private final int rowPitch;
	private final int slicePitch;

	IDirect3DVolumeTexture(int width, int height, int depth, int format) {
		rowPitch = IDirect3DDevice.align(width * IDirect3DDevice.texelSize(format),
				IDirect3DDevice.rowAlignment);
		slicePitch = IDirect3DDevice.align(rowPitch * height, IDirect3DDevice.sliceAlignment);
		memory = new byte[slicePitch * depth];
	}

	/** Locks the whole volume into {@code out}; a partial box is not offered. */
	public int LockBox(int level, int left, int top, int front, int right, int bottom, int back,
			int flags, PixelBuffer out) {
		// Right, bottom and back are ignored; Direct3D would lock just that box.
		if (level != 0 || left != 0 || top != 0 || front != 0) {
			return IDirect3DDevice.INVALID_CALL;
		}
		out.lock(memory, rowPitch, slicePitch);
		return 0;
	}

	public int UnlockBox(int level) {
		return 0;
	}
}
