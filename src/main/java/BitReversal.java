final class BitReversal {
	/** The low {@code bits} bits of value in reverse order: 3 bits of 1 give 4. */
	static final int reverse(int dummy, int bits, int value) {
		// bits 0 needs its own case, since Java's >>> 32 shifts by nothing and would return the
		// whole reversed value.
		return bits == 0 ? 0 : Integer.reverse(value) >>> 32 - bits;
	}
}
