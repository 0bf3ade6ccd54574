/** Log2 of a tile's size in whole units. */
final class SceneScale {
	/**
	 * 1 << 9 = 512 units, the same as TileScale.size.
	 */
	static int tileShift = 9;
}
