/** A named zoom setting; TileMap reads {@code tick} for its blinking markers. */
final class Zoom {
	/**
	 * This is static, so every zoom setting and every TileMap marker share one tick.
	 */
	static int tick;

	Zoom(String name, int value) {
	}
}
