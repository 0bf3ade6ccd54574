/** A tile's size in model units. */
final class TileScale {
	/**
	 * 512 = 1 << SceneScale.tileShift; SizeScale.step is half of it.
	 */
	static int size = 512;
}
