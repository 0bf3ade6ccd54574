final class IntMath {
	/** base raised to a non-negative exponent. */
	static final int pow(int dummy, int base, int exponent) {
		int result = 1;
		for (int i = 0; i < exponent; i++)
			result *= base;
		return result;
	}
}
