/** The bzip2 block being decoded: symbols in the low byte, the transform's links above. */
final class BlockBuffer {
	/**
	 * Static, so it is shared by every stream and two decodes must not run at once.
	 */
	static int[] buffer;
}
