/** Display settings the overlay reads. */
final class Settings2 {
	/**
	 * A static int, so 0 until the display settings assign it.
	 */
	static int displayMode;
}
