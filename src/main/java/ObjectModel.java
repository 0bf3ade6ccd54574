/** A model's bounds in whole units: the box a particle is tested against. */
final class ObjectModel {
	int minX;
	int maxX;
	int minY;
	int maxY;
	int minZ;
	int maxZ;

	/** True when (x, y, z) lies inside the box. */
	boolean intersects(int z, boolean dummy, int y, int x) {
		// The bounds are inclusive on both ends of each axis.
		return x >= minX && x <= maxX && y >= minY && y <= maxY && z >= minZ && z <= maxZ;
	}
}
