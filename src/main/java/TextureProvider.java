/**
 * Supplies a Texture for an integer index through its single lookup method.
 */
interface TextureProvider {
	Texture getTexture(int index);
}
