/** Holds the toolkit the program draws with. */
final class Graphics {
	/**
	 * FontLoader.load creates renderers through this, so it must be set first.
	 */
	static NetPacket toolkit;
}
