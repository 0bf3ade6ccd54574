/** The scene's tiles by level, x and y. */
final class WorldTiles {
	static LinkedNode[][][] tiles;
}
