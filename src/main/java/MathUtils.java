/** Integer helpers. */
final class MathUtils {
	/** The least power of two at or above value (value above 0). */
	static int nextPowerOfTwo(int value, int dummy) {
		// For 5, highestOneBit(4) << 1 gives 8. For 8, highestOneBit(7) << 1 also gives 8.
		return value <= 1 ? 1 : Integer.highestOneBit(value - 1) << 1;
	}
}
