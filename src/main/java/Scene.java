/** Point-pair tables by id (TileMap.buildRenderData): rows {x, y, z, w}. */
final class Scene {
	/**
	 * Room for ids 0 to 4095; each entry stays null until built.
	 */
	static int[][][] tileRenderData = new int[4096][][];
}
