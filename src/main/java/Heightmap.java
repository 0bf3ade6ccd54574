/** The ground heights of one level at the tile corners; more negative is higher. */
final class Heightmap {
	final int[][] heights;

	Heightmap(int[][] heights) {
		this.heights = heights;
	}

	int getHeight(int dummy, int x, int z) {
		// Indexed [x][z]; coordinates outside the array throw.
		return heights[x][z];
	}
}
