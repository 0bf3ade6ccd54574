/** The texture provider the light blobs take their textures from. */
final class TextureStore {
	/**
	 * Null until assigned; the light blobs need it set first.
	 */
	static RenderDevice provider;
}
