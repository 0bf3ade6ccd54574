/**
 * A map area: the name of its area file, whether it shows, its background colour (-1 none) and the
 * rectangles of the world it shows, each {plane, minX, minZ, maxX, maxZ, mapX, mapZ} (inclusive).
 */
final class WorldObject extends Linkable {
	String fileName;
	boolean enabled;
	int backgroundColour;
	int[][] regions;

	/** Whether the world tile (x, y) lies in one of the area's rectangles. */
	final boolean contains(int y, int x, byte dummy) {
		for (int[] r : regions) {
			// Both bounds are inclusive, so a rectangle with minX equal to maxX still covers one
			// column.
			if (x >= r[1] && y >= r[2] && x <= r[3] && y <= r[4])
				return true;
		}
		return false;
	}

	/** Converts the world tile (x, z) on the plane into map tile out[1], out[2]; false outside the area. */
	final boolean toMapCoords(int plane, int dummy, int x, int[] out, int z) {
		for (int[] r : regions) {
			// Rectangles are tried in order, so where two overlap the first match decides.
			if (plane == r[0] && x >= r[1] && z >= r[2] && x <= r[3] && z <= r[4]) {
				// out needs at least three entries, and it is written only when a rectangle
				// matches.
				out[0] = plane;
				// For example, minX 3200 and mapX 1000 put world x 3205 at map x 1005.
				out[1] = r[5] + x - r[1];
				out[2] = r[6] + z - r[2];
				return true;
			}
		}
		return false;
	}
}
