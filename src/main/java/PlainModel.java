import java.util.Arrays;

/**
 * The model that a toolkit drawing no models builds from a mesh: its points, turned (Mesh.rotate) and
 * moved in Java, with bounds taken from them; render draws nothing (Entity's).
 */
final class PlainModel extends Entity {
	private final Mesh points = new Mesh(0, 0, 0);

	PlainModel(Mesh mesh) {
		// Only the first vertexCount points are copied, so turning or moving this model leaves the
		// mesh untouched and the bounds see no unused entries.
		points.vertexCount = mesh.vertexCount;
		points.vertexX = Arrays.copyOf(mesh.vertexX, mesh.vertexCount);
		points.vertexY = Arrays.copyOf(mesh.vertexY, mesh.vertexCount);
		points.vertexZ = Arrays.copyOf(mesh.vertexZ, mesh.vertexCount);
	}

	final Entity lookup(byte kind, int index, boolean flag) {
		// The arguments play no part; the copy takes the points as they are now.
		return new PlainModel(points);
	}

	final void k(int angle) {
		points.rotate(angle, 0, 0, 0);
	}

	final void C(int angle) {
		points.rotate(0, 0, angle, 0);
	}

	final void s(int angle) {
		points.rotate(0, 0, 0, angle);
	}

	final void H(int x, int y, int z) {
		for (int i = 0; i < points.vertexCount; i++) {
			points.vertexX[i] += x;
			points.vertexY[i] += y;
			points.vertexZ[i] += z;
		}
	}

	final int getMinX() {
		// A model without points reports 0 for each bound.
		return Arrays.stream(points.vertexX).min().orElse(0);
	}

	final int getMaxX() {
		return Arrays.stream(points.vertexX).max().orElse(0);
	}

	final int getMinZ() {
		return Arrays.stream(points.vertexZ).min().orElse(0);
	}

	final int getMaxZ() {
		return Arrays.stream(points.vertexZ).max().orElse(0);
	}

	/** The greatest distance of a point from the model's origin. */
	final int getMaxDepth() {
		int depth = 0;
		for (int i = 0; i < points.vertexCount; i++) {
			int x = points.vertexX[i], y = points.vertexY[i], z = points.vertexZ[i];
			// Squaring in double keeps large coordinates from overflowing int. Point (3, 4, 0)
			// gives depth 5.
			depth = Math.max(depth, (int) Math.sqrt((double) x * x + (double) y * y + (double) z * z));
		}
		return depth;
	}
}
