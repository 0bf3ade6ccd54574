/** Sine and cosine of 16384 steps to a turn, scaled by 1 << 14. */
final class Trig {
	static final int[] sine = new int[16384];
	static final int[] cosine = new int[16384];

	static {
		for (int i = 0; i < 16384; i++) {
			// Index 4096 is a quarter turn, so sine[4096] is 16384; values truncate toward zero.
			sine[i] = (int) (Math.sin(i * 2.0 * Math.PI / 16384.0) * 16384.0);
			cosine[i] = (int) (Math.cos(i * 2.0 * Math.PI / 16384.0) * 16384.0);
		}
	}
}
