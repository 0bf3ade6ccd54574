/** Half a tile in model units: the centre offset per tile of size. */
final class SizeScale {
	/**
	 * 256 = 512 / 2, so an object of size 3 centres 3 * 256 = 768 units in.
	 */
	static int step = 256;
}
