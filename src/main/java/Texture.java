/** A component's clip-mask image. */
final class Texture {
	RenderTarget image;

	/**
	 * The image is kept by reference, not copied.
	 */
	Texture(RenderTarget image) {
		this.image = image;
	}
}
