/** Per-row levels of the texture being generated (12-bit fixed point), indexed by row. */
final class RowLevels {
	/**
	 * In 12-bit fixed point, 4096 stands for 1.0 and 2048 for 0.5.
	 */
	static int[] levels;
}
