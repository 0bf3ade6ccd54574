/**
 * Feeds the tiles around a player's footprint to a canvas target, across the player's level and
 * the next one. Each visited tile's pending and queued targets and its entity sprites go to
 * target.merge with an offset from the player tile and a height difference; the abstract byte and
 * layer readers are left to subclasses.
 */
abstract class SceneRenderer2 extends NodeBase {

    volatile boolean visible = true;
    boolean flagX;
    boolean flagY;

    abstract byte[] readBytes(int i);

    /**
     * Scans x from playerTileX to playerTileX + sizeX and y from playerTileY - 1 to playerTileY +
     * sizeY, skipping off-map tiles and SceneState.hiddenLevel. On the first processed level only
     * the border is taken: for a 1x1 player at (10,10) that is (11,9), (11,10), (11,11) and
     * (10,11), while (10,10) and (10,9) are skipped. After that level minX drops by one and every
     * in-map tile of the wider box is taken.
     */
    static final void drawTileOverlay(CanvasTarget target, int playerLevel, int playerTileX, int playerTileY, int playerSizeX, int playerSizeY) {
        boolean flag = true;
        int minX = playerTileX;
        int maxX = playerTileX + playerSizeX;
        int minY = playerTileY - 1;
        int maxY = playerTileY + playerSizeY;
        int width;
        for (int level = playerLevel; level <= playerLevel + 1; ++level) {
            if (level != SceneState.hiddenLevel) {
                for (int x = minX; x <= maxX; ++x) {
                    if (x >= 0 && x < LevelMap.width) {
                        for (int y = minY; y <= maxY; ++y) {
                            if (y >= 0 && y < MapBounds.height && (!flag || x >= maxX || y >= maxY || y < playerTileY && x != playerTileX)) {
                                LinkedNode tile = WorldTiles.tiles[level][x][y];
                                if (tile != null) {
                                    // Average of this tile's four corner heights minus the average
                                    // of the player tile's four corners on playerLevel.
                                    int heightDiff = (SceneGraph.heightMaps[level].getHeight(0, x, y) + SceneGraph.heightMaps[level].getHeight(0, x + 1, y) + SceneGraph.heightMaps[level].getHeight(0, x, y + 1) + SceneGraph.heightMaps[level].getHeight(0, x + 1, y + 1)) / 4 - (SceneGraph.heightMaps[playerLevel].getHeight(0, playerTileX, playerTileY) + SceneGraph.heightMaps[playerLevel].getHeight(
                                            0, playerTileX + 1, playerTileY) + SceneGraph.heightMaps[playerLevel].getHeight(0, playerTileX, playerTileY + 1) + SceneGraph.heightMaps[playerLevel].getHeight(0, playerTileX + 1, playerTileY + 1)) / 4;
                                    CanvasTarget pending = tile.pending;
                                    CanvasTarget queued = tile.queue;
                                    if (pending != null && pending.isDrawable((byte) 117)) {
                                        target.merge(pending, (x - playerTileX) * TileScale.size + (1 - playerSizeX) * SizeScale.step, MergeOffset.y, (y - playerTileY) * TileScale.size + (1 - playerSizeY) * SizeScale.step, flag, heightDiff, (byte) 89);
                                    }
                                    if (queued != null && queued.isDrawable((byte) 94)) {
                                        target.merge(queued, (x - playerTileX) * TileScale.size + (1 - playerSizeX) * SizeScale.step, MergeOffset.y, (y - playerTileY) * TileScale.size + (1 - playerSizeY) * SizeScale.step, flag, heightDiff, (byte) 89);
                                    }
                                    for (EntityNode node = tile.head; node != null; node = node.next) {
                                        Sprite sprite = node.sprite;
                                        // Only the sprite's min tile, or a tile in the first
                                        // scanned column or row, merges it; its offset uses the
                                        // sprite's width and height in tiles in place of 1.
                                        if (sprite != null && sprite.isDrawable((byte) 114) && (x == sprite.minTileX || x == minX) && (y == sprite.minTileY || y == minY)) {
                                            width = sprite.maxTileX - sprite.minTileX + 1;
                                            int height = sprite.maxTileY - sprite.minTileY + 1;
                                            target.merge(sprite, (sprite.minTileX - playerTileX) * TileScale.size + (width - playerSizeX) * SizeScale.step, MergeOffset.y, (sprite.minTileY - playerTileY) * TileScale.size + (height - playerSizeY) * SizeScale.step, flag, heightDiff, (byte) 89);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                --minX;
                flag = false;
            }
        }
    }

    abstract int getLayer(int i);

    public SceneRenderer2() {
    }
}
