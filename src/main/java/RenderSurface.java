interface RenderSurface extends EventListener {

	int getMode(boolean flag);

	void setState(boolean flag, int val, boolean flag2);

	/**
	 * Uploads a bitmap to the surface
	 */
	void uploadPixels(int texelSize, byte[] data, int width, MemoryPool pool,
			int dx, int dy, int dz, int format, byte n);

	void drawQuad(int dimensionMask, int width, int height, int pixels, int attrs, int[] shader, int formatBits, int offset);

	/**
	 * BitmapFont divides this result by the texture size to get its per-texel horizontal texture
	 * scale.
	 */
	float scaleFactor(float size, int dummy);

	/**
	 * BitmapFont uses this the same way to get the vertical texture scale.
	 */
	float getRatio(int dummy, float size);

	int getCapacity(byte cropping);

	/**
	 * Write image data to specified location in this surface
	 * 
	 * @param x
	 *            left position in the surface
	 * @param y
	 *            upper position in the surface
	 * @param pixels
	 *            pixels
	 * @param width
	 *            width of the pixel array
	 * @param height
	 *            height of the pixel array
	 */
	void writePixels(int x, int y, int[] pixels, int p1, int offsetY,
			int width, int height);

	boolean isReady(int dpi);

	void setFilterMode(SamplerState filter, boolean flag);

}
