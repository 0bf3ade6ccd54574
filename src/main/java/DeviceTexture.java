import jagdx.IDirect3DTexture;
import jagdx.PixelBuffer;
import jagdx.uo;

/** A Direct3D 2D texture filled from texels given row after row (bytes, or ARGB ints). */
final class DeviceTexture implements RenderSurface {
	final IDirect3DTexture texture;
	final int width;
	final int height;
	/**
	 * Nearest sampling unless setFilterMode picks another filter.
	 */
	SamplerState filter = SamplerState.NEAREST;

	DeviceTexture(GraphicsDevice device, int width, int height, int format, byte[] bytes,
			int[] argb) {
		this.width = width;
		this.height = height;
		// Only one level is made, so no smaller levels need filling.
		texture = device.d3dDevice.CreateTexture(width, height, 1, 0, format, 1);
		PixelBuffer locked = DeviceState.pixelBuffer;
		// If the lock fails, the texture stays unfilled and no exception is raised.
		if (uo.a(texture.LockRect(0, 0, locked), true)) {
			// Rows are copied one at a time because the locked row pitch may be wider than the
			// image; bytes win when both arrays are given.
			for (int row = 0; row < height; row++) {
				if (bytes != null) {
					locked.a(bytes, row * width, row * locked.getRowPitch(), width);
				} else {
					locked.a(argb, row * width, row * locked.getRowPitch(), width);
				}
			}
			texture.UnlockRect(0);
		}
	}

	public final void setFilterMode(SamplerState filter, boolean unused) {
		this.filter = filter;
	}

	/** The texture coordinate at {@code size} texels across. */
	public final float scaleFactor(float size, int unused) {
		return size / width;
	}

	/** The texture coordinate at {@code size} texels down. */
	public final float getRatio(int unused, float size) {
		return size / height;
	}

	// What follows is the interface's, for surfaces of other toolkits; a device texture offers none.
	public final int getMode(boolean flag) {
		throw new UnsupportedOperationException();
	}

	public final void setState(boolean flag, int value, boolean flag2) {
		throw new UnsupportedOperationException();
	}

	public final void uploadPixels(int texelSize, byte[] data, int width, MemoryPool pool, int dx,
			int dy, int dz, int format, byte n) {
		throw new UnsupportedOperationException();
	}

	public final void drawQuad(int dimensionMask, int width, int height, int pixels, int attrs,
			int[] shader, int formatBits, int offset) {
		throw new UnsupportedOperationException();
	}

	public final int getCapacity(byte cropping) {
		throw new UnsupportedOperationException();
	}

	public final void writePixels(int x, int y, int[] pixels, int p1, int offsetY, int width,
			int height) {
		throw new UnsupportedOperationException();
	}

	public final boolean isReady(int dpi) {
		throw new UnsupportedOperationException();
	}

	public final void onChange(Event event, boolean flag) {
		throw new UnsupportedOperationException();
	}

	public final void onSelect(int selectorIndex) {
		throw new UnsupportedOperationException();
	}
}
