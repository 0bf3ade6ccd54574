/** The size of the texture being generated: the length of each operation's output rows. */
final class TextureSize {
	/**
	 * Changing it makes each RowCache reallocate rows on their next fetch.
	 */
	static int width;
}
