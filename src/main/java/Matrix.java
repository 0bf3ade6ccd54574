/** A model or camera transform; the light blobs only move by a translation. */
final class Matrix {
	private int x;
	private int y;
	private int z;

	void translate(int dx, int dy, int dz) {
		x += dx;
		y += dy;
		z += dz;
	}

	/** out = (px, py, pz) transformed. */
	void transform(int px, int py, int pz, int[] out) {
		out[0] = px + x;
		out[1] = py + y;
		out[2] = pz + z;
	}
}
