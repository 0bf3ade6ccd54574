/** A 4x4 transform in rows, the translation in the last row (row vectors times the matrix). */
final class ModelMatrix {
	final float[] values = { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 };

	/** Makes the matrix a translation by (x, y, z). */
	final void setTranslation(float x, float y, float z) {
		for (int i = 0; i < 16; i++) {
			// Only indices 0, 5, 10 and 15 (the diagonal) get 1, so the matrix restarts as
			// identity.
			values[i] = i % 5 == 0 ? 1 : 0;
		}
		values[12] = x;
		values[13] = y;
		values[14] = z;
	}

	/** Moves the translation by (x, y, z). */
	final void translate(int x, int y, int z) {
		values[12] += x;
		values[13] += y;
		values[14] += z;
	}

	/** out = the point (x, y, z) transformed. */
	final void transform(int x, int y, int z, int[] out) {
		for (int c = 0; c < 3; c++)
			out[c] = (int) (x * values[c] + y * values[4 + c] + z * values[8 + c] + values[12 + c]);
	}
}
