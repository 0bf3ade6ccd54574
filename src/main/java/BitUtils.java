/** Bit helpers. */
final class BitUtils {
	/** The greatest power of two at or below value (value above 0). */
	static int largestPowerOfTwoBelow(int value, int dummy) {
		// 100 gives 64; 0 gives 0 and a negative value gives Integer.MIN_VALUE.
		return Integer.highestOneBit(value);
	}
}
