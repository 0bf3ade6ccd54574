/** A tile of the particles' scene grid (TileGrid.tiles): its height level and the objects standing on it. */
final class Tile {
	int level;
	Tile bridge;
	CanvasTarget wall;
	CanvasTarget wallDecoration;
	CanvasTarget groundDecoration;
	ObjectLink objects;

	/**
	 * Only the level is set; bridge, the objects and the decorations start null.
	 */
	Tile(int level) {
		this.level = level;
	}
}
