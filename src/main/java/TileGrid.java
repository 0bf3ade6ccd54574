/** The particles' scene grid by level, x and z; tiles are made on demand. */
final class TileGrid {
	/**
	 * Entries stay null until a tile is needed there, so readers must check for null.
	 */
	static Tile[][][] tiles;
}
