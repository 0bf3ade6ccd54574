/** A scene object covering several tiles, from (minTileX, minTileY) to (maxTileX, maxTileY). */
class Sprite extends CanvasTarget {
	/**
	 * These are tile indices, not model units; a tile spans TileScale.size units.
	 */
	int minTileX;
	int maxTileX;
	int minTileY;
	int maxTileY;
}
