final class BitMath {
	/** The number of significant bits of x: 0 for 0 or less, 3 for 4 to 7. */
	static final int bitLength(int dummy, int x) {
		// Negatives give 0 rather than 32; 8 gives 4 and 255 gives 8.
		return x <= 0 ? 0 : 32 - Integer.numberOfLeadingZeros(x);
	}
}
