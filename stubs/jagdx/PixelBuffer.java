package jagdx;

/**
 * Plain stand-in for the host's Direct3D binding (a Windows/GPU library that is not here): it
 * draws nothing; a locked box or rectangle of a texture's memory with the pitches the device chose.
 */
public class PixelBuffer {
	private byte[] memory;
	private int rowPitch;
	private int slicePitch;

	void lock(byte[] memory, int rowPitch, int slicePitch) {
		this.memory = memory;
		this.rowPitch = rowPitch;
		this.slicePitch = slicePitch;
	}

	public int getRowPitch() {
		return rowPitch;
	}

	public int getSlicePitch() {
		return slicePitch;
	}

	/** Copies {@code length} bytes of {@code src} from {@code srcOffset} to {@code dstOffset}. */
	public void a(byte[] src, int srcOffset, int dstOffset, int length) {
		System.arraycopy(src, srcOffset, memory, dstOffset, length);
	}

	/** Copies {@code count} texels of {@code src} to byte {@code dstOffset}, blue byte first. */
	public void a(int[] src, int srcOffset, int dstOffset, int count) {
		for (int i = 0; i < count; i++) {
			int texel = src[srcOffset + i];
			for (int b = 0; b < 4; b++) {
				memory[dstOffset++] = (byte) (texel >> 8 * b);
			}
		}
	}
}
