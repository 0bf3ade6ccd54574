/** Texel layouts the device toolkit makes textures of, with their Direct3D format code. */
final class PixelFormat {
	/**
	 * The only layout defined here; createAlphaTexture takes it for single-channel texels.
	 */
	static final PixelFormat ALPHA = new PixelFormat(28);

	/**
	 * Handed to the device as it stands.
	 */
	final int d3dFormat;

	private PixelFormat(int d3dFormat) {
		this.d3dFormat = d3dFormat;
	}
}
