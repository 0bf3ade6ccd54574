/** Bit masks: bitMasks[n] has the low n bits set. */
final class Constants2 {
	static final int[] bitMasks = new int[32];

	static {
		for (int n = 0; n < 32; n++)
			bitMasks[n] = (1 << n) - 1;
	}
}
