/**
 * Builds a top-down map of one region from archive data and paints it into a NetPacket. All state
 * is static and shared. init installs the loaders and fills objectCache. selectObject picks
 * focusObject, allocateTileBuffers sizes the per-tile arrays from regionWidth and regionHeight,
 * and updateFloorColours fills shadeTable. decodeRegion then reads the focus object's tile stream
 * into the flat layer-0 arrays and the three sectored layers, smooths underlay colours into packed
 * RGB and queues map icons in spriteList. setViewport fixes the visible window; drawScene and
 * getProjectedSprites project it with 16.16 fixed-point scales.
 */
class SceneRenderer {

	static MapSceneLoader locLoader;
	static ValueConverter player;
	static Archive archive;
	static WorldObject focusObject;
	static ColourBlender colourMixer;
	static DefinitionLoader defLoader;
	private static Level level;
	/**
	 * WorldObjects loaded by init, keyed by their key field; findObject, findObjectsAt, getObject
	 * and selectObject all read from this cache.
	 */
	private static NodeCache objectCache = new NodeCache(16);
	private static OverlayLoader underlayLoader;
	static float zoom;
	/**
	 * One-element arrays reused by drawTiles so that a single inline overlay can be passed where
	 * drawTile and drawTileObjects take arrays; their contents hold only for the duration of one
	 * call.
	 */
	private static byte[] scratchBytes = new byte[1];
	/**
	 * (int)(Math.random() * 11.0) yields 0..10, so this starts in the range -5..5; jitterX below
	 * works the same way and lies in -8..8.
	 */
	static int jitterY = (int) (Math.random() * 11.0) - 5;
	static int renderScale;
	/**
	 * Passed unchanged to TileRasterizer.drawShape for shaped tiles.
	 */
	static byte[][][] heightMap;
	private static short[] scratchShorts = new short[1];
	/**
	 * Map icon sprites queued by addLocSprites and addSceneSprites; collectSprites fills in their
	 * screen positions and returns this same queue.
	 */
	static LinkQueue spriteList = new LinkQueue();
	static float pitch;
	static int jitterX = (int) (Math.random() * 17.0) - 8;
	static DualIntBuffer sceneData;
	/**
	 * Layers 1 to 3 of each decoded tile, indexed [layer - 1][sectorX][sectorY] with one sector
	 * per 64x64 tiles; each MapBounds holds SpriteTiles with 0..63 local coordinates.
	 */
	private static MapBounds[][][] groundTiles;
	static int viewMaxX;
	/**
	 * PlacedItems for layer-0 tiles carrying two or more overlays, keyed by tileX << 16 | tileY;
	 * tileOverlayIdx marks such tiles with 65535.
	 */
	private static NodeCache itemStacks;
	/**
	 * Per-tile underlay id for layer 0 (index x + z * regionWidth, 0 meaning none);
	 * smoothTileColours reads it, and it is discarded at the end of decodeRegion.
	 */
	private static byte[] tileBase;
	static int viewOriginY;
	static int regionOriginY;
	static int regionHeight;
	/**
	 * Layer-0 fill code, used by drawTile as an index into shadeTable, so 0 means no fill.
	 */
	private static byte[] tileShape;
	/**
	 * Layer-0 shape code: drawTile takes the low six bits as the shape id and bits 6-7 as the
	 * orientation.
	 */
	private static byte[] tileFlags;
	static int regionWidth;
	/**
	 * Orientation byte for a single inline overlay: the low six bits are the kind that drawTile
	 * checks, and bits 6-7 are the rotation.
	 */
	private static byte[] tileOverlayOrient;
	/**
	 * Smoothed layer-0 colour, split into bits 16-23 here and the low 16 bits in tileColourLow;
	 * readers rebuild it as red << 16 | low.
	 */
	private static byte[] tileColourRed;
	static int viewMinX;
	static int viewMinY;
	static int originX;
	/**
	 * Index 0 stays 0 so that fill code 0 draws nothing; index t + 1 holds floorColour for floor
	 * type t.
	 */
	private static int[] shadeTable;
	static int viewBaseX;
	static int viewMaxY;
	static int scaleX;
	/**
	 * Layer-0 overlay marker: 0 is none, 65535 (stored as -1) means look in itemStacks, and any
	 * other value is the definition id plus 1.
	 */
	private static short[] tileOverlayIdx;
	static int scaleY;
	private static short[] tileColourLow;
	/**
	 * Decoded once at class load. Entry 0 names the file that decodeRegion reads from the focus
	 * object's archive entry, and entry 1 names the group that init enumerates.
	 */
	private static final String[] stringTable = {
			xorString(stringToChars("")), xorString(stringToChars(""))};


	/**
	 * Walks the cache in its own order and returns the first enabled object whose contains test
	 * accepts the point; contains receives y before x.
	 */
	static final WorldObject findObject(int screenX, int screenY) {
		for (WorldObject it = (WorldObject) objectCache.first(-24196); it != null; it = (WorldObject) objectCache.next(-1)) {
			if (it.enabled && it.contains(screenY, screenX, (byte) -95))
				return it;
		}
		return null;
	}

	/**
	 * Projects each queued sprite in place and returns the shared queue itself, not a copy, so
	 * later additions show up in the same object.
	 */
	private static final LinkQueue collectSprites(NetPacket packet, int projScaleX, int projScaleY, int offsetX, int offsetY) {
		for (EntityState sprite = (EntityState) spriteList.first(7); sprite != null; sprite = (EntityState) spriteList.next(false))
			projectSprite(packet, sprite, projScaleX, projScaleY, offsetX, offsetY);
		return spriteList;
	}

	/**
	 * Turns every overlay in the decoded region into an EntityState carrying the definition's
	 * mapIconId, positioned in region-relative tile coordinates. The first pass covers layer 0
	 * through tileOverlayIdx; the second covers the three sectored layers.
	 */
	private static final void addLocSprites() {
		for (int x = 0; x < regionWidth; x++) {
			for (int z = 0; z < regionHeight; z++) {
				// Stored as the unsigned overlay marker; see tileOverlayIdx for the meaning of 0,
				// 65535 and other values.
				int overlayId = tileOverlayIdx[x + z * regionWidth] & 0xFFFF;
				if (overlayId != 0) {
					if (overlayId == 65535) { // item stack
						PlacedItems groundItems = (PlacedItems) itemStacks.get(x << 16 | z, 0);
						if (groundItems != null) {
							for (int i = 0; i < groundItems.ids.length; i++) {
								ObjectDef2 type = defLoader.get(65535, groundItems.ids[i] & 0xFFFF);
								int spriteId = type.mapIconId;
								// A definition with transforms is resolved against player; when
								// the transformed result is null, the base definition's icon is
								// kept.
								if (type.transforms != null) {
									ObjectDef2 morphed = type.transform(player, false);
									if (morphed != null)
										spriteId = morphed.mapIconId;
								}
								if (spriteId != -1) {
									EntityState sprite = new EntityState(spriteId);
									sprite.mapX = x;
									sprite.mapY = z;
									spriteList.add(sprite, -59);
								}
							}
						}
					} else {
						ObjectDef2 itemType = defLoader.get(65535, overlayId - 1);
						int spriteId = itemType.mapIconId;
						if (itemType.transforms != null) {
							ObjectDef2 morph = itemType.transform(player, false);
							if (morph != null)
								spriteId = morph.mapIconId;
						}
						if (spriteId != -1) {
							EntityState sprite = new EntityState(spriteId);
							sprite.mapX = x;
							sprite.mapY = z;
							spriteList.add(sprite, -86);
						}
					}
				}
			}
		}
		// Layered tiles store coordinates local to their sector, so these are converted back to
		// region-relative coordinates.
		for (int f = 0; f < 3; f++) {
			for (int xSector = 0; xSector < groundTiles[0].length; xSector++) {
				for (int ySector = 0; ySector < groundTiles[0][0].length; ySector++) {
					MapBounds tileSector = groundTiles[f][xSector][ySector];
					if (tileSector != null) {
						for (SpriteTile tileState = (SpriteTile) tileSector.first(10); tileState != null; tileState = (SpriteTile) tileSector.next(10)) {
							if (tileState.overlays != null) {
								for (int i = 0; i < tileState.overlays.length; i++) {
									ObjectDef2 typeStack = defLoader.get(65535, tileState.overlays[i] & 0xFFFF);
									int spriteId = typeStack.mapIconId;
									if (typeStack.transforms != null) {
										ObjectDef2 morph = typeStack.transform(player, false);
										if (morph != null)
											spriteId = morph.mapIconId;
									}
									if (spriteId != -1) {
										EntityState sprite = new EntityState(spriteId);
										// Example: with originX 3200, originX >> 6 is 50; for
										// xSector 1 and localX 5 this gives (1 + 50) * 64 + 5 -
										// 3200 = 69, which equals xSector * 64 + localX when
										// originX is a multiple of 64.
										sprite.mapX = ((xSector + (originX >> 6)) * 64 + tileState.localX - originX);
										sprite.mapY = ((ySector + (regionOriginY >> 6)) * 64 + tileState.localY - regionOriginY);
										spriteList.add(sprite, -116);
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Draws the map-scene sprite of each overlay definition that has one, anchored at the tile's
	 * pixel rectangle. Definitions with mapSceneId -1 are skipped here and left to drawTile's line
	 * drawing.
	 */
	private static final void drawTileObjects(NetPacket packet, int x, int y, int tilePixelX, int tilePixelY, short[] tileOverlays, byte[] tileOverlayOrients) {
		if (tileOverlays == null)
			return;
		for (int i = 0; i < tileOverlays.length; i++) {
			ObjectDef2 itemType = defLoader.get(65535, tileOverlays[i] & 0xFFFF);
			int spriteId = itemType.mapSceneId;
			if (spriteId != -1) {
				LocDefinition spriteType = locLoader.getMapScene(spriteId, -19317);
				// The rotation comes from orientation bits 6-7 only when the definition rotates
				// its map scene; otherwise rotation 0 is used.
				RenderNode sprite = spriteType.getSprite(itemType.rotateMapScene ? tileOverlayOrients[i] >> 6 & 0x3 : 0, -119, itemType.mirrorEnabled ? itemType.mirrored : false, packet);
				if (sprite != null) {
					// The default size is tile size times sprite size over 4. Example: with
					// tilePixelX 8 and a sprite 12 pixels wide, 8 * 12 >> 2 = 24 pixels, which is
					// three tiles.
					int width = tilePixelX * sprite.getWidth() >> 2;
					int height = tilePixelY * sprite.getHeight() >> 2;
					// Stretched scenes span exactly the definition's footprint in tiles instead of
					// the sprite's own size.
					if (spriteType.stretch) {
						int sizeX = itemType.sizeX;
						int sizeY = itemType.sizeY;
						// An odd rotation (bit 6 set) turns the footprint by a quarter, so its
						// width and depth swap.
						if ((tileOverlayOrients[i] >> 6 & 0x1) == 1) {
							int swap = sizeX;
							sizeX = sizeY;
							sizeY = swap;
						}
						width = sizeX * tilePixelX;
						height = sizeY * tilePixelY;
					}
					if (width != 0 && height != 0) {
						if (spriteType.tint != 0) {
							// y - height + tilePixelY lines up the sprite's bottom edge with the
							// tile's bottom edge, so taller sprites extend upward. The tint is
							// drawn with the top alpha byte forced on.
							sprite.drawRectangleAlpha(x, y - height + tilePixelY, width, height, 0, spriteType.tint | ~0xffffff, 1);
						} else
							sprite.drawScaled(x, y - height + tilePixelY, width, height);
					}
				}
			}
		}
	}

	/**
	 * Converts the sprite's region tile position to screen pixels with the 16.16 scales; screen y
	 * is measured down from scaleY, so the map's y axis points up.
	 */
	private static final void projectSprite(NetPacket packet, EntityState sprite, int projScaleX, int projScaleY, int offsetX, int offsetY) {
		// Shift binds looser than +, so the offset is added before the >> 16. Example: viewBaseX
		// 0, scaleX 512 and a 64-tile view give projScaleX 524288; mapX - viewMinX = 10 maps to
		// pixel 80.
		sprite.screenX = viewBaseX + (offsetX + projScaleX * (sprite.mapX - viewMinX) >> 16);
		sprite.screenY = scaleY - (offsetY + projScaleY * (sprite.mapY - viewMinY) >> 16);
	}

	/**
	 * Returns an opaque colour for floor type typeIdx, or 0 when the type is missing or has no
	 * colour. Sources are tried in order: mapColour, then the texture's average colour, then
	 * colour.
	 */
	private static final int floorColour(RenderDevice device, int typeIdx, int hueShift, int lightShift) {
		FloorType type = level.getFloorType(0, typeIdx);
		if (type == null)
			return 0;
		int texId = type.textureId;

		// A transparent texture is ignored, so such a floor falls through to its plain colour.
		if (texId >= 0 && device.openResource(texId, (byte) -125).transparent)
			texId = -1;

		int colour;
		// The packed HSL value keeps its hue in bits 10-15 and shifts it by hueShift, with the
		// mask dropping any carry. Saturation bits 7-9 are kept, and lightness in bits 0-6 is
		// moved by lightShift and clamped to 0..127.
		if (type.mapColour >= 0) {
			int k = type.mapColour;
			int shade = (k & 0x7f) + lightShift;
			if (shade < 0)
				shade = 0;
			else if (shade > 127)
				shade = 127;
			// ORing with ~0xffffff sets the alpha byte, so a valid colour is never 0 and 0 can
			// keep meaning none.
			colour = Palette.hslToRgb[PaletteIndexer.adjust(HashCombiner.combine(87, (k + hueShift & 0xfc00) + (k & 0x380) + shade, 96), 51) & 0xffff] | ~0xffffff;
		} else if (texId >= 0) {
			colour = Palette.hslToRgb[PaletteIndexer.adjust(HashCombiner.combine(111, device.openResource(texId, (byte) -101).averageColour, 96), 45) & 0xffff] | ~0xffffff;
		} else if (type.colour == -1) {
			colour = 0;
		} else {
			int k = type.colour;
			int shade = (k & 0x7f) + lightShift;
			if (shade < 0)
				shade = 0;
			else if (shade > 127)
				shade = 127;
			colour = Palette.hslToRgb[PaletteIndexer.adjust(HashCombiner.combine(59, (k + hueShift & 0xfc00) + (k & 0x380) + shade, 96), 105) & 0xffff] | ~0xffffff;
		}
		return colour;
	}

	static final void selectObject(int id) {
		focusObject = (WorldObject) objectCache.get(id, 0);
	}

	/**
	 * Uses the same scale as drawScene, so icons line up with the tiles. The view must span at
	 * least one tile on each axis, because the scale is an integer division by that span.
	 */
	static final LinkQueue getProjectedSprites(NetPacket packet) {
		int tilesWide = viewMaxX - viewMinX;
		int tilesHigh = viewMaxY - viewMinY;
		// Example: scaleX - viewBaseX = 512 across 64 tiles gives (512 << 16) / 64 = 524288, that
		// is 8.0 pixels per tile in 16.16.
		int projScaleX = (scaleX - viewBaseX << 16) / tilesWide;
		int projScaleY = (scaleY - viewOriginY << 16) / tilesHigh;
		return collectSprites(packet, projScaleX, projScaleY, 0, 0);
	}

	/**
	 * Like findObject, but returns every enabled object whose contains test accepts the point, in
	 * cache order.
	 */
	static final ObjectList findObjectsAt(int screenX, int screenY) {
		ObjectList objects = new ObjectList();
		for (WorldObject it = (WorldObject) objectCache.first(-24196); it != null; it = (WorldObject) objectCache.next(-1)) {
			if (it.enabled && it.contains(screenY, screenX, (byte) 127))
				objects.add(6, it);
		}
		return objects;
	}

	/**
	 * Adds one icon per sceneData entry that focusObject can map into the region. Entries it
	 * rejects are skipped.
	 */
	static final void addSceneSprites() {
		int[] coords = new int[3];
		for (int i = 0; i < sceneData.size; i++) {
			// Each packed index carries a two-bit field at bits 28-29 and two 14-bit fields at
			// bits 14-27 and 0-13. toMapCoords fills coords[1] and coords[2] when it returns true.
			if (focusObject.toMapCoords(sceneData.indices[i] >> 28 & 0x3, 5, sceneData.indices[i] >> 14 & 0x3fff, coords, sceneData.indices[i] & 0x3fff)) {
				EntityState sprite = new EntityState(sceneData.keys[i]);
				sprite.mapX = coords[1] - originX;
				sprite.mapY = coords[2] - regionOriginY;
				spriteList.add(sprite, -123);
			}
		}
	}

	/**
	 * Needs focusObject set and allocateTileBuffers called first. tileBase is discarded at the
	 * end, so calling this again requires reallocating.
	 */
	static final void decodeRegion(NetPacket packet, int hueShift, int lightShift) {
		ByteReader reader = new ByteReader(archive.getFile((byte) 117, focusObject.fileName, stringTable[0]));
		// The header is two lists of palette ids, each a count byte followed by that many ids;
		// decodeTile indexes the first in colour mode and the second in variant mode.
		int colors = reader.readUnsignedByte(-17416);
		int[] colorsIds = new int[colors];
		for (int i = 0; i < colors; i++)
			colorsIds[i] = reader.readUnsignedByte(-17416);
		int variants = reader.readUnsignedByte(-17416);
		int[] variantsIds = new int[variants];
		for (int i = 0; i < variants; i++)
			variantsIds[i] = reader.readUnsignedByte(-17416);
		// Blocks repeat until the data runs out: id 0 carries a full 64x64 sector, and any other
		// id carries one 8x8 chunk addressed by ex and ey within the sector.
		while (reader.position < reader.data.length) {
			int id = reader.readUnsignedByte(-17416);
			// Tile coordinates become region-relative. Example: regionX 51, originX 3200 and x 3
			// give 51 * 64 + 3 - 3200 = 67.
			if (id == 0) {
				int regionX = reader.readUnsignedByte(-17416);
				int regionY = reader.readUnsignedByte(-17416);
				for (int x = 0; x < 64; x++) {
					for (int z = 0; z < 64; z++)
						decodeTile(packet, reader, regionX, regionY, regionX * 64 + x - originX, regionY * 64 + z - regionOriginY, colorsIds, variantsIds);
				}
			} else {
				int regionX = reader.readUnsignedByte(-17416);
				int regionY = reader.readUnsignedByte(-17416);
				int ex = reader.readUnsignedByte(-17416);
				int ey = reader.readUnsignedByte(-17416);
				for (int x = 0; x < 8; x++) {
					for (int z = 0; z < 8; z++)
						decodeTile(packet, reader, regionX, regionY, regionX * 64 + ex * 8 + x - originX, regionY * 64 + ey * 8 + z - regionOriginY, colorsIds, variantsIds);
				}
			}
		}
		reader = null;
		// The colour arrays serve as scratch for each layer and then receive the base layer last,
		// so only layer 0's result is left in them for drawTiles.
		tileColourRed = new byte[regionWidth * regionHeight];
		tileColourLow = new short[regionWidth * regionHeight];
		// tileState.colour is first read as an underlay id for its layer and then overwritten
		// below with the smoothed packed colour.
		for (int height = 0; height < 3; height++) {
			byte[] underlayIds = new byte[regionWidth * regionHeight];
			for (int xAreaId = 0; xAreaId < groundTiles[height].length; xAreaId++) {
				for (int yAreaTile = 0; yAreaTile < groundTiles[height][0].length; yAreaTile++) {
					MapBounds tileArea = groundTiles[height][xAreaId][yAreaTile];
					if (tileArea != null) {
						for (SpriteTile tileState = (SpriteTile) tileArea.first(10); tileState != null; tileState = (SpriteTile) tileArea.next(10))
							underlayIds[xAreaId * 64 + tileState.localX + (yAreaTile * 64 + tileState.localY) * regionWidth] = (byte) tileState.colour;
					}
				}
			}
			// Smooths this layer alone, so colours blend only among tiles of the same layer.
			smoothTileColours(underlayIds, tileColourRed, tileColourLow, hueShift, lightShift);
			for (int xAreaId = 0; xAreaId < groundTiles[height].length; xAreaId++) {
				for (int yAreaTile = 0; yAreaTile < groundTiles[height][0].length; yAreaTile++) {
					MapBounds tileArea = groundTiles[height][xAreaId][yAreaTile];
					if (tileArea != null) {
						for (SpriteTile tileState = (SpriteTile) tileArea.first(10); tileState != null; tileState = (SpriteTile) tileArea.next(10)) {
							int tileId = xAreaId * 64 + tileState.localX + (yAreaTile * 64 + tileState.localY) * regionWidth;
							// A nonzero colour gets the alpha byte set, so 0 still marks a tile
							// with no underlay.
							tileState.colour = (tileColourRed[tileId] & 0xFF) << 16 | tileColourLow[tileId] & 0xFFFF;
							if (tileState.colour != 0)
								tileState.colour |= ~0xffffff;
						}
					}
				}
			}
		}
		// Must come after the layer loop so the arrays end up holding the base layer's colours.
		smoothTileColours(tileBase, tileColourRed, tileColourLow, hueShift, lightShift);
		tileBase = null;
		// Runs last because it reads tileOverlayIdx, itemStacks and groundTiles, all of which are
		// filled in above.
		addLocSprites();
	}

	/**
	 * Paints one tile: a flat colour when fillCode is 0 or the tile is too small or unshaped,
	 * otherwise a rasterised shape over colourBelow. It then draws line overlays for overlay kinds
	 * 0, 2, 3 and 9 that have no map scene. With drawObjects false, tiles that have no colour and
	 * no fill are not filled.
	 */
	private static final void drawTile(NetPacket packet, int xPos, int yPos, int xSize, int ySize, int colourBelow, int fillCode, int shapeCode, short[] tileOverlays, byte[] tileOverlayOrients, boolean drawObjects) {
		if (drawObjects || colourBelow != 0 || fillCode > 0) {
			if (fillCode == 0) {
				packet.aa(xPos, yPos, xSize, ySize, colourBelow, 0);
			} else {
				int shapeId = shapeCode & 0x3f;
				// A shaped tile only a pixel wide or high is filled flat, since drawShape would
				// have nothing to cut.
				if (shapeId == 0 || xSize <= 1 || ySize <= 1) {
					int colour = shadeTable[fillCode];
					if (drawObjects || colour != 0)
						packet.aa(xPos, yPos, xSize, ySize, colour, 0);
				} else {
					// The orientation is bits 6-7 of the shape code; the final drawShape argument
					// is 1 for layered tiles (drawObjects false) and 0 otherwise.
					int orientation = shapeCode >> 6 & 0x3;
					boolean noOutline = !drawObjects;
					TileRasterizer.drawShape(shadeTable[fillCode], orientation, shapeId, ySize, yPos, heightMap, colourBelow, packet, xPos, -125, renderScale, xSize, noOutline ? 1 : 0);
				}
			}
		}
		if (tileOverlays == null)
			return;
		// These are the last pixel column and row of the tile; for a one-pixel tile they fall back
		// to the start.
		int eastCornerX;
		if (xSize == 1)
			eastCornerX = xPos;
		else
			eastCornerX = (xPos + xSize - 1);
		int westCornerY;
		if (ySize == 1)
			westCornerY = yPos;
		else
			westCornerY = yPos + ySize - 1;
		for (int i = 0; i < tileOverlays.length; i++) {
			int orientation = tileOverlayOrients[i] & 0x3F;
			// Only these four kinds are drawn as lines; bits 6-7 choose which start or end column
			// and row each call uses.
			if (orientation == 0 || orientation == 2 || orientation == 3 || orientation == 9) {
				ObjectDef2 itemType = defLoader.get(65535, tileOverlays[i] & 0xFFFF);
				if ((itemType.mapSceneId == -1)) {
					// Fixed colour constants: the second one replaces the first when the
					// definition's clipType is 1.
					int colour = -3355444;
					if (itemType.clipType == 1)
						colour = -3407872;
					int orientationData = tileOverlayOrients[i] >> 6 & 0x3;
					// Kind 0 makes a single call; rotations 0 and 2 use the start or end column,
					// and 1 and 3 use the start or end row.
					if (orientation == 0) {
						if (orientationData == 0)
							packet.P(xPos, yPos, ySize, colour, 0);
						else if (orientationData == 1)
							packet.U(xPos, yPos, xSize, colour, 0);
						else if (orientationData == 2)
							packet.P(eastCornerX, yPos, ySize, colour, 0);
						else
							packet.U(xPos, westCornerY, xSize, colour, 0);

					} else if (orientation == 2) {
						// Kind 2 makes two calls for each rotation, and the first is always given
						// -1 as its colour.
						if (orientationData == 0) {
							packet.P(xPos, yPos, ySize, -1, 0);
							packet.U(xPos, yPos, xSize, colour, 0);
						} else if (orientationData == 1) {
							packet.P(eastCornerX, yPos, ySize, -1, 0);
							packet.U(xPos, yPos, xSize, colour, 0);
						} else if (orientationData == 2) {
							packet.P(eastCornerX, yPos, ySize, -1, 0);
							packet.U(xPos, westCornerY, xSize, colour, 0);
						} else {
							packet.P(xPos, yPos, ySize, -1, 0);
							packet.U(xPos, westCornerY, xSize, colour, 0);
						}
					} else if (orientation == 3) {
						// Kind 3 makes one call with length 1 at a single corner chosen by
						// rotation.
						if (orientationData == 0)
							packet.U(xPos, yPos, 1, colour, 0);
						else if (orientationData == 1)
							packet.U(eastCornerX, yPos, 1, colour, 0);
						else if (orientationData == 2)
							packet.U(eastCornerX, westCornerY, 1, colour, 0);
						else
							packet.U(xPos, westCornerY, 1, colour, 0);
					} else if (orientation == 9) {
						// Kind 9 steps diagonally ySize times: even rotations go from the
						// bottom-left up, and odd ones go from the top-left down.
						if (orientationData == 0 || orientationData == 2) {
							for (int j = 0; j < ySize; j++)
								packet.U(xPos + j, westCornerY - j, 1, colour, 0);
						} else {
							for (int k = 0; k < ySize; k++)
								packet.U(xPos + k, yPos + k, 1, colour, 0);
						}
					}
				}
			}
		}
	}

	/**
	 * Fills and outlines a polygon whose points are offsets from the sprite's map position,
	 * projected to screen with plain integer arithmetic rather than the 16.16 path.
	 */
	static final void drawPolyOverlay(NetPacket packet, EntityState sprite, Entity2 polyOverlayType) {
		if (polyOverlayType.points == null)
			return;
		int[] screenPos = new int[polyOverlayType.points.length];
		// Points are stored as x,y pairs, so a polygon with n vertices has 2n entries.
		for (int i = 0; i < (screenPos.length / 2); i++) {
			int worldX = polyOverlayType.points[i * 2] + sprite.mapX;
			int worldZ = polyOverlayType.points[i * 2 + 1] + sprite.mapY;
			// The division comes last here, so rounding can differ by a pixel from projectSprite's
			// fixed-point result.
			screenPos[i * 2] = viewBaseX + (scaleX - viewBaseX) * (worldX - viewMinX) / (viewMaxX - viewMinX);
			screenPos[i * 2 + 1] = scaleY - (scaleY - viewOriginY) * (worldZ - viewMinY) / (viewMaxY - viewMinY);
		}
		IntSortMixer.fillPolygon(packet, screenPos, polyOverlayType.fill);
		// Edge k uses colours[colourIndices[k]], and the closing edge from the last vertex to the
		// first uses the last index.
		if (polyOverlayType.dashLength > 0) {
			for (int k = 0; k < (screenPos.length / 2 - 1); k++) {
				int x0 = screenPos[k * 2];
				int y0 = screenPos[k * 2 + 1];
				int x1 = screenPos[(k + 1) * 2];
				int y1 = screenPos[(k + 1) * 2 + 1];
				// The endpoints are ordered so that x0 <= x1, and so that y0 <= y1 on vertical
				// edges, before the dashed call.
				if (x1 < x0) {
					int x = x0;
					int y = y0;
					x0 = x1;
					y0 = y1;
					x1 = x;
					y1 = y;
				} else if (x1 == x0) {
					if (y1 < y0) {
						int y = y0;
						y0 = y1;
						y1 = y;
					}
				}
				packet.drawDashedLine(x0, y0, x1, y1, polyOverlayType.colours[polyOverlayType.colourIndices[k] & 0xFF], 1, polyOverlayType.dashLength, polyOverlayType.gapLength, polyOverlayType.dashOffset);
			}
			// The closing edge is handled separately because the loop only joins consecutive
			// vertices.
			int x0 = screenPos[screenPos.length - 2];
			int y0 = screenPos[screenPos.length - 1];
			int x1 = screenPos[0];
			int y1 = screenPos[1];
			if (x1 < x0) {
				int x = x0;
				int y = y0;
				x0 = x1;
				y0 = y1;
				x1 = x;
				y1 = y;
			} else if (x1 == x0) {
				if (y1 < y0) {
					int y = y0;
					y0 = y1;
					y1 = y;
				}
			}
			packet.drawDashedLine(x0, y0, x1, y1, polyOverlayType.colours[polyOverlayType.colourIndices[polyOverlayType.colourIndices.length - 1] & 0xFF], 1, polyOverlayType.dashLength, polyOverlayType.gapLength, polyOverlayType.dashOffset);
		} else {
			// Without dashes, each edge is passed to za with the same per-edge colour choice.
			for (int i = 0; i < (screenPos.length / 2 - 1); i++)
				packet.za(screenPos[i * 2], screenPos[i * 2 + 1], screenPos[(i + 1) * 2], screenPos[(i + 1) * 2 + 1], polyOverlayType.colours[polyOverlayType.colourIndices[i] & 0xFF]);
			packet.za(screenPos[screenPos.length - 2], screenPos[screenPos.length - 1], screenPos[0], screenPos[1], polyOverlayType.colours[polyOverlayType.colourIndices[polyOverlayType.colourIndices.length - 1] & 0xFF]);
		}
	}

	static final WorldObject getObject(int id) {
		return (WorldObject) objectCache.get(id, 0);
	}

	/**
	 * Must follow allocateTileBuffers, which sizes shadeTable as floorTypeCount + 1, and must be
	 * re-run whenever hueShift or lightShift change.
	 */
	static final void updateFloorColours(RenderDevice device, int hueShift, int lightShift) {
		for (int type = 0; type < level.floorTypeCount; type++)
			shadeTable[type + 1] = floorColour(device, type, hueShift, lightShift);
	}

	/**
	 * Stores the loaders, then rebuilds objectCache from every file in the group named by
	 * stringTable[1]. If the archive lists no files, the cache stays empty.
	 */
	static final void init(Archive archive, Level level, OverlayLoader underlayLoader, DefinitionLoader defLoader, ColourBlender colourMixer, MapSceneLoader locLoader, ValueConverter player) {
		SceneRenderer.archive = archive;
		SceneRenderer.level = level;
		SceneRenderer.underlayLoader = underlayLoader;
		SceneRenderer.defLoader = defLoader;
		SceneRenderer.colourMixer = colourMixer;
		SceneRenderer.locLoader = locLoader;
		SceneRenderer.player = player;
		// The cache is cleared first, so repeated calls do not keep objects from an earlier
		// archive.
		objectCache.clear((byte) 120);
		int group = archive.getGroupId(stringTable[1], (byte) 22);
		int[] objects = archive.getFileIds(-39, group);
		if (objects != null) {
			for (int i = 0; i < objects.length; i++) {
				WorldObject obj = WorldObjectLoader.load(0, group, archive, objects[i]);
				objectCache.put(-97, obj, obj.key);
			}
		}
		ViewLoader.update(true, false, false);
	}

	/**
	 * Converts absolute tile bounds to region-relative ones by subtracting originX and
	 * regionOriginY, so those must already be set. viewY becomes viewMaxY and tileMaxY becomes
	 * viewMinY.
	 */
	static final void setViewport(int viewX, int viewY, int tileMaxX, int tileMaxY, int baseX, int originY, int scaleX, int scaleY) {
		viewMinX = viewX - originX;
		viewMaxY = viewY - regionOriginY;
		viewMaxX = tileMaxX - originX;
		viewMinY = tileMaxY - regionOriginY;
		viewBaseX = baseX;
		viewOriginY = originY;
		SceneRenderer.scaleX = scaleX;
		SceneRenderer.scaleY = scaleY;
	}

	/**
	 * Decodes one tile from the stream into the layer-0 arrays and, for layers 1 to 3, into
	 * SpriteTiles. Every branch consumes exactly the bytes its flag bits announce, so the stream
	 * stays aligned.
	 */
	private static final void decodeTile(NetPacket packet, ByteReader tileDatas, int regionX, int regionY, int tileX, int tileY, int[] colorsIds, int[] variantsIds) {
		int encodedTile = tileDatas.readUnsignedByte(-17416);
		// If bit 0 is clear, the tile is a single value. Bit 1 clear selects colour mode (the
		// first palette), and bits 2-7 give the palette index.
		if ((encodedTile & 0x1) == 0) {
			boolean colorMode = (encodedTile & 0x2) == 2 ? false : true;
			int index = encodedTile >> 2 & 0x3f;
			// Example: byte 248 has index 62, so the tile is skipped with nothing stored; byte 252
			// has index 63, so an explicit id byte follows.
			if (index == 62)
				return;
			int encodedId;
			// Colour mode sets tileBase and clears tileShape; variant mode stores the id as
			// tileShape, clears tileFlags and reads the base id from the stream.
			if (index == 63)
				encodedId = tileDatas.readUnsignedByte(-17416);
			else
				encodedId = colorMode ? colorsIds[index] : variantsIds[index];
			if (colorMode == true) {
				tileBase[tileX + tileY * regionWidth] = (byte) encodedId;
				tileShape[tileX + tileY * regionWidth] = 0;
			} else {
				tileShape[tileX + tileY * regionWidth] = (byte) encodedId;
				tileFlags[tileX + tileY * regionWidth] = 0;
				tileBase[tileX + tileY * regionWidth] = tileDatas.readByte(-77);
			}
			return;
		}
		// Bits 1-2 give 1 to 4 layers, bit 3 adds shape and rotation bytes, and bit 4 adds an
		// overlay count. Example: 27 has bit 0 set, (27 >> 1) & 3 = 1, so two layers, and both
		// bits 3 and 4 are set.
		int layerCount = (encodedTile >> 1 & 0x3) + 1;
		boolean hasFillCode = (encodedTile & 0x8) == 0 ? false : true;
		boolean hasOverlays = (encodedTile & 0x10) == 0 ? false : true;
		for (int layerIndex = 0; layerIndex < layerCount; layerIndex++) {
			int index = tileDatas.readUnsignedByte(-17416);
			int shape = 0;
			int rotation = 0;
			if (hasFillCode) {
				shape = tileDatas.readUnsignedByte(-17416);
				rotation = tileDatas.readUnsignedByte(-17416);
			}
			int overlayCount = 0;
			if (hasOverlays)
				overlayCount = tileDatas.readUnsignedByte(-17416);
			// Layer 0 goes into the flat arrays; with no overlays, tileOverlayIdx is left as it
			// was.
			if (layerIndex == 0) {
				tileBase[tileX + tileY * regionWidth] = (byte) index;
				tileShape[tileX + tileY * regionWidth] = (byte) shape;
				tileFlags[tileX + tileY * regionWidth] = (byte) rotation;
				// A single overlay is stored inline as id + 1, so id 0 stays distinct from "none".
				if (overlayCount == 1) {
					tileOverlayIdx[tileX + tileY * regionWidth] = (short) (tileDatas.readUnsignedShort((byte) 14) + 1);
					tileOverlayOrient[tileX + tileY * regionWidth] = tileDatas.readByte(-26);
				} else if (overlayCount > 1) {
					tileOverlayIdx[tileX + tileY * regionWidth] = -1;
					short[] places = new short[overlayCount];
					byte[] orientations = new byte[overlayCount];
					for (int i = 0; i < overlayCount; i++) {
						places[i] = (short) tileDatas.readUnsignedShort((byte) 126);
						orientations[i] = tileDatas.readByte(-36);
					}
					itemStacks.put(-22, new PlacedItems(places, orientations), tileX << 16 | tileY);
				}
			} else {
				short[] places = null;
				byte[] orientations = null;
				if (overlayCount > 0) {
					places = new short[overlayCount];
					orientations = new byte[overlayCount];
					for (int i = 0; i < overlayCount; i++) {
						places[i] = (short) tileDatas.readUnsignedShort((byte) 118);
						orientations[i] = tileDatas.readByte(-125);
					}
				}
				// The sector index subtracts the region origin in sectors; a sector's MapBounds is
				// created lazily on its first layered tile.
				if (groundTiles[layerIndex - 1][regionX - (originX >> 6)][regionY - (regionOriginY >> 6)] == null)
					groundTiles[layerIndex - 1][regionX - (originX >> 6)][regionY - (regionOriginY >> 6)] = new MapBounds();
				SpriteTile overlayTile = new SpriteTile(tileX & 0x3f, tileY & 0x3f, index, shape, rotation, places, orientations);
				groundTiles[layerIndex - 1][regionX - (originX >> 6)][regionY - (regionOriginY >> 6)].add(10, overlayTile);
			}
		}
	}

	/**
	 * Averages underlay HSL over a sliding box and writes packed RGB into colourRed and colourLow.
	 * Tiles with id 0 get 0; hue is weighted by each underlay's hueMultiplier.
	 */
	private static final void smoothTileColours(byte[] underlayIds, byte[] colourRed, short[] colourLow, int hueShift, int lightShift) {
		int[] hueSums = new int[regionHeight];
		int[] saturationSums = new int[regionHeight];
		int[] lightnessSums = new int[regionHeight];
		int[] multiplierSums = new int[regionHeight];
		int[] counts = new int[regionHeight];
		// x starts at -5 so the column sums are primed before the first output column. At step x,
		// column x + 5 is added and column x - 5 removed, so the window is columns x-4..x+5,
		// clipped to the region.
		for (int x = -5; x < regionWidth; x++) {
			int leftWriteX = x + 5;
			int leftReadX = x - 5;
			for (int y = 0; y < regionHeight; y++) {
				if (leftWriteX < regionWidth) {
					int id = underlayIds[leftWriteX + y * regionWidth] & 0xFF;
					if (id > 0) {
						TileShade underlay = underlayLoader.get(id - 1, 118);
						hueSums[y] += underlay.hue;
						saturationSums[y] += underlay.saturation;
						lightnessSums[y] += underlay.lightness;
						multiplierSums[y] += underlay.hueMultiplier;
						counts[y]++;
					}
				}
				if (leftReadX >= 0) {
					int id = underlayIds[leftReadX + y * regionWidth] & 0xFF;
					if (id > 0) {
						TileShade underlay = underlayLoader.get(id - 1, 118);
						hueSums[y] -= underlay.hue;
						saturationSums[y] -= underlay.saturation;
						lightnessSums[y] -= underlay.lightness;
						multiplierSums[y] -= underlay.hueMultiplier;
						counts[y]--;
					}
				}
			}
			// Output starts at column 0, once the vertical running totals can cover a full window.
			if (x >= 0) {
				int hueTotal = 0;
				int saturationTotal = 0;
				int lightnessTotal = 0;
				int multiplierTotal = 0;
				int countTotal = 0;
				// The same sliding scheme applies vertically: rows y-4..y+5, clipped to the
				// region, so edge tiles average fewer neighbours.
				for (int y = -5; y < regionHeight; y++) {
					int upWriteY = y + 5;
					if (upWriteY < regionHeight) {
						hueTotal += hueSums[upWriteY];
						saturationTotal += saturationSums[upWriteY];
						lightnessTotal += lightnessSums[upWriteY];
						multiplierTotal += multiplierSums[upWriteY];
						countTotal += counts[upWriteY];
					}
					int upReadY = y - 5;
					if (upReadY >= 0) {
						hueTotal -= hueSums[upReadY];
						saturationTotal -= saturationSums[upReadY];
						lightnessTotal -= lightnessSums[upReadY];
						multiplierTotal -= multiplierSums[upReadY];
						countTotal -= counts[upReadY];
					}
					// countTotal is always above zero for a tile with an underlay, because the
					// tile itself is in its own window.
					if (y >= 0 && countTotal > 0) {
						int colourData;
						if ((underlayIds[x + y * regionWidth] & 0xFF) == 0) {
							colourRed[x + y * regionWidth] = 0;
							colourLow[x + y * regionWidth] = 0;
						} else {
							// Hue is a weighted mean, hueTotal * 256 / multiplierTotal, while
							// saturation and lightness are plain means over the count. A zero
							// multiplier total gives colour 0.
							int colour = (multiplierTotal == 0 ? 0 : ColourBlender.toHsl(hueTotal * 256 / multiplierTotal, -66, saturationTotal / countTotal, lightnessTotal / countTotal));
							int lightness = ((colour & 0x7F) + lightShift);
							if (lightness < 0)
								lightness = 0;
							else if (lightness > 127)
								lightness = 127;
							// Same HSL adjustment as floorColour: hue shifted and masked,
							// saturation kept, lightness clamped to 0..127.
							int num = (colour + hueShift & 0xFC00) + (colour & 0x380) + lightness;
							colourData = Palette.hslToRgb[PaletteIndexer.adjust(HashCombiner.combine(262144, num, 96), 96) & 0xFFFF];
							// The RGB is split across the two arrays; drawTiles reassembles it and
							// adds alpha.
							colourRed[x + y * regionWidth] = (byte) (colourData >> 16 & 0xFF);
							colourLow[x + y * regionWidth] = (short) (colourData & 0xFFFF);
						}
					}
				}
			}
		}
	}

	/**
	 * Paints in three passes, so later passes draw over earlier ones. First come layer-0 tiles or
	 * the background for every visible cell. Next come layer-0 map scenes, with a 16-tile margin.
	 * Last, each of the three sectored layers draws its shapes and lines and then its map scenes.
	 */
	private static final void drawTiles(NetPacket packet, int tileScaleX, int tileScaleY, int offsetX, int offsetY) {
		int tilesWide = viewMaxX - viewMinX;
		int tilesHigh = viewMaxY - viewMinY;
		// One extra column or row is drawn when the view stops short of the region edge, to cover
		// the partly visible tile.
		if (viewMaxX < regionWidth)
			tilesWide++;
		if (viewMaxY < regionHeight)
			tilesHigh++;
		for (int x = 0; x < tilesWide; x++) {
			int xPixelBegin = viewBaseX + (offsetX + tileScaleX * x >> 16);
			int xPixelEnd = viewBaseX + (offsetX + tileScaleX * (x + 1) >> 16);
			int xSize = xPixelEnd - xPixelBegin;
			if (xSize <= 0)
				continue;
			int currentX = x + viewMinX;
			if (currentX >= 0 && currentX < regionWidth) { // this row has tiles
				for (int y = 0; y < tilesHigh; y++) {
					int yPixelEnd = scaleY - (offsetY + tileScaleY * (y + 1) >> 16);
					int yPixelBegin = scaleY - (offsetY + tileScaleY * y >> 16);
					int ySize = yPixelBegin - yPixelEnd;
					if (ySize <= 0)
						continue;
					int currentY = y + viewMinY;
					int colour = 0;
					int shape = 0;
					int tileOverlayIndex = 0;
					if (currentY >= 0 && currentY < regionHeight) {
						int tileId = currentX + currentY * regionWidth;
						colour = (tileColourRed[tileId] & 0xFF) << 16 | tileColourLow[tileId] & 0xFFFF;
						if (colour != 0)
							colour |= ~0xffffff;
						shape = tileShape[tileId] & 0xFF;
						tileOverlayIndex = tileOverlayIdx[tileId] & 0xFFFF;
					}
					// An empty cell gets the focus object's backgroundColour if set. Otherwise it
					// gets a checker of 4-tile squares alternating a fixed colour and the
					// background floor's shade.
					if (colour == 0 && shape == 0 && tileOverlayIndex == 0) {
						int fillColour;
						if (focusObject.backgroundColour != -1)
							fillColour = focusObject.backgroundColour | ~0xffffff;
						else if ((x + viewMinX & 0x4) != (y + viewMaxY & 0x4))
							fillColour = -11840664;
						else
							fillColour = shadeTable[level.backgroundFloor + 1];
						// A background floor with no colour falls back to a fixed constant.
						if (fillColour == 0)
							fillColour = -16777216;
						packet.aa(xPixelBegin, yPixelEnd, xSize, ySize, fillColour, 0);
					} else {
						int tileId = currentX + currentY * regionWidth;
						// The overlay marker decides the overlay source: the itemStacks lists for
						// 65535, or the single inline id (minus 1) passed through the scratch
						// arrays.
						if (tileOverlayIndex > 0) {
							if (tileOverlayIndex == 65535) {
								PlacedItems itemList = (PlacedItems) itemStacks.get(currentX << 16 | currentY, 0);
								if (itemList != null) {
									drawTile(packet, xPixelBegin, yPixelEnd, xSize, ySize, colour, shape, tileFlags[tileId], itemList.ids, itemList.orients, true);
								}
							} else {
								scratchShorts[0] = (short) (tileOverlayIndex - 1);
								scratchBytes[0] = tileOverlayOrient[tileId];
								drawTile(packet, xPixelBegin, yPixelEnd, xSize, ySize, colour, shape, tileFlags[tileId], scratchShorts, scratchBytes, true);
							}
						} else
							drawTile(packet, xPixelBegin, yPixelEnd, xSize, ySize, colour, shape, tileFlags[tileId], null, null, true);
					}
				}
			} else { //this row doesn't have tiles
				for (int y = 0; y < tilesHigh; y++) {
					int yPixelEnd = scaleY - (offsetY + tileScaleY * (y + 1) >> 16);
					int yPixelBegin = scaleY - (offsetY + tileScaleY * y >> 16);
					int ySize = yPixelBegin - yPixelEnd;
					int fillColour;
					if (focusObject.backgroundColour != -1)
						fillColour = focusObject.backgroundColour | ~0xffffff;
					else if ((x + viewMinX & 0x4) != (y + viewMaxY & 0x4))
						fillColour = -11840664;
					else
						fillColour = shadeTable[level.backgroundFloor + 1];
					if (fillColour == 0)
						fillColour = -16777216;
					packet.aa(xPixelBegin, yPixelEnd, xSize, ySize, fillColour, 0);
				}
			}
		}
		// The range is widened by 16 tiles on each side, so map scenes anchored just outside the
		// view are still drawn where they reach into it.
		for (int x = -16; x < tilesWide + 16; x++) {
			int leftEdge = viewBaseX + (offsetX + tileScaleX * x >> 16);
			int rightEdge = viewBaseX + (offsetX + tileScaleX * (x + 1) >> 16);
			int chunkWidth = rightEdge - leftEdge;
			if (chunkWidth <= 0)
				continue;
			int currentX = x + viewMinX;
			if (currentX >= 0 && currentX < regionWidth) { // this row has tiles
				for (int y = -16; y < tilesHigh + 16; y++) {
					int topY = scaleY - (offsetY + tileScaleY * (y + 1) >> 16);
					int bottomY = scaleY - (offsetY + tileScaleY * y >> 16);
					int chunkHeight = bottomY - topY;
					if (chunkHeight <= 0)
						continue;
					int currentY = y + viewMinY;
					if (currentY >= 0 && currentY < regionHeight) {
						int tileOverlayIndex = tileOverlayIdx[currentX + currentY * regionWidth] & 0xFFFF;
						if (tileOverlayIndex > 0) {
							if (tileOverlayIndex == 65535) {
								PlacedItems itemStack = (PlacedItems) itemStacks.get(currentX << 16 | currentY, 0);
								if (itemStack != null)
									drawTileObjects(packet, leftEdge, topY, chunkWidth, chunkHeight, itemStack.ids, itemStack.orients);
							} else {
								scratchShorts[0] = (short) (tileOverlayIndex - 1);
								scratchBytes[0] = tileOverlayOrient[currentX + currentY * regionWidth];
								drawTileObjects(packet, leftEdge, topY, chunkWidth, chunkHeight, scratchShorts, scratchBytes);
							}
						} else
							drawTileObjects(packet, leftEdge, topY, chunkWidth, chunkHeight, null, null);
					}
				}
			}
		}
		// Sector ranges come from the view bounds and are clamped to the groundTiles array.
		int startAreaX = viewMinX >> 6;
		int startAreaY = viewMinY >> 6;
		int endAreaX = viewMaxX >> 6;
		int endAreaY = viewMaxY >> 6;
		if (startAreaX < 0)
			startAreaX = 0;
		if (startAreaY < 0)
			startAreaY = 0;
		if (endAreaX >= groundTiles[0].length)
			endAreaX = groundTiles[0].length - 1;
		if (endAreaY >= groundTiles[0][0].length)
			endAreaY = groundTiles[0][0].length - 1;
		// For each layer, shapes are drawn before map scenes, and lower layers are drawn before
		// higher ones.
		for (int f = 0; f < 3; f++) {
			for (int xAreaId = startAreaX; xAreaId <= endAreaX; xAreaId++) {
				for (int yAreaTile = startAreaY; yAreaTile <= endAreaY; yAreaTile++) {
					MapBounds tileArea = groundTiles[f][xAreaId][yAreaTile];
					if (tileArea != null) {
						// As in addLocSprites, the sector index is turned back into region tile
						// coordinates, and then made relative to the view.
						int baseX = (xAreaId + (originX >> 6)) * 64;
						int baseY = (yAreaTile + (regionOriginY >> 6)) * 64;
						for (SpriteTile tileState = (SpriteTile) tileArea.first(10); tileState != null; tileState = (SpriteTile) tileArea.next(10)) {
							int tileXPos = baseX + tileState.localX - originX - viewMinX;
							int tileYPos = baseY + tileState.localY - regionOriginY - viewMinY;
							int xTilePixelBegin = viewBaseX + (offsetX + tileScaleX * tileXPos >> 16);
							int xTilePixelEnd = viewBaseX + (offsetX + tileScaleX * (tileXPos + 1) >> 16);
							int yTilePixelEnd = scaleY - (offsetY + tileScaleY * (tileYPos + 1) >> 16);
							int yTilePixelBegin = scaleY - (offsetY + tileScaleY * tileYPos >> 16);
							drawTile(packet, xTilePixelBegin, yTilePixelEnd, xTilePixelEnd - xTilePixelBegin, yTilePixelBegin - yTilePixelEnd, tileState.colour, tileState.fillCode & 0xFF, tileState.shapeCode, tileState.overlays, tileState.overlayOrients, false);
						}
					}
				}
			}
			for (int xAreaId = startAreaX; xAreaId <= endAreaX; xAreaId++) {
				for (int yAreaTile = startAreaY; yAreaTile <= endAreaY; yAreaTile++) {
					MapBounds tileArea = groundTiles[f][xAreaId][yAreaTile];
					if (tileArea != null) {
						int baseX = (xAreaId + (originX >> 6)) * 64;
						int baseY = (yAreaTile + (regionOriginY >> 6)) * 64;
						for (SpriteTile tileState = (SpriteTile) tileArea.first(10); tileState != null; tileState = (SpriteTile) tileArea.next(10)) {
							int tileXPos = baseX + tileState.localX - originX - viewMinX;
							int tileYPos = baseY + tileState.localY - regionOriginY - viewMinY;
							int xPixelBegin = viewBaseX + (offsetX + tileScaleX * tileXPos >> 16);
							int xPixelEnd = viewBaseX + (offsetX + tileScaleX * (tileXPos + 1) >> 16);
							int yPixelEnd = scaleY - (offsetY + tileScaleY * (tileYPos + 1) >> 16);
							int yPixelBegin = scaleY - (offsetY + tileScaleY * tileYPos >> 16);
							drawTileObjects(packet, xPixelBegin, yPixelEnd, xPixelEnd - xPixelBegin, yPixelBegin - yPixelEnd, tileState.overlays, tileState.overlayOrients);
						}
					}
				}
			}
		}
	}

	/**
	 * Entry point for painting the map; needs setViewport, decodeRegion and updateFloorColours to
	 * have run, and a view at least one tile wide and high.
	 */
	static final void drawScene(NetPacket packet) {
		int tilesWide = viewMaxX - viewMinX;
		int tilesHigh = viewMaxY - viewMinY;
		// Same 16.16 scale as getProjectedSprites: pixels across the view, shifted left 16 and
		// divided by its span in tiles.
		int projTileScaleX = (scaleX - viewBaseX << 16) / tilesWide;
		int projTileScaleY = (scaleY - viewOriginY << 16) / tilesHigh;
		drawTiles(packet, projTileScaleX, projTileScaleY, 0, 0);
	}

	/**
	 * Drops the per-region buffers, including shadeTable; allocateTileBuffers and
	 * updateFloorColours must run again before the next decodeRegion or draw.
	 */
	static final void releaseTileBuffers() {
		tileBase = null;
		tileColourRed = null;
		tileColourLow = null;
		tileShape = null;
		tileFlags = null;
		tileOverlayIdx = null;
		tileOverlayOrient = null;
		itemStacks = null;
		groundTiles = null;
		shadeTable = null;
	}

	/**
	 * Clears every static reference, including objectCache, spriteList and the scratch arrays,
	 * which are only created in their field initialisers.
	 */
	public static void reset() {
		level = null;
		underlayLoader = null;
		defLoader = null;
		colourMixer = null;
		locLoader = null;
		player = null;
		focusObject = null;
		archive = null;
		objectCache = null;
		heightMap = null;
		scratchShorts = null;
		scratchBytes = null;
		sceneData = null;
		spriteList = null;
		shadeTable = null;
		tileBase = null;
		tileColourRed = null;
		tileColourLow = null;
		tileShape = null;
		tileFlags = null;
		tileOverlayIdx = null;
		tileOverlayOrient = null;
		itemStacks = null;
		groundTiles = null;
	}

	/**
	 * Sizes every flat array as regionWidth * regionHeight and the sector grid as the width and
	 * height shifted right by 6. Example: 192 x 128 gives 24576 tiles and 3 x 2 sectors. Requires
	 * level, set by init.
	 */
	static final void allocateTileBuffers() {
		tileBase = new byte[regionWidth * regionHeight];
		tileShape = new byte[regionWidth * regionHeight];
		tileFlags = new byte[regionWidth * regionHeight];
		tileOverlayIdx = new short[regionWidth * regionHeight];
		tileOverlayOrient = new byte[regionWidth * regionHeight];
		itemStacks = new NodeCache(1024);
		groundTiles = new MapBounds[3][regionWidth >> 6][regionHeight >> 6];
		shadeTable = new int[level.floorTypeCount + 1];
	}


	/**
	 * A one-character string is XORed with 0x36 here before xorString applies its key; longer
	 * strings pass through unchanged.
	 */
	private static char[] stringToChars(String string) {
		char[] aChar = string.toCharArray();
		if (aChar.length == 1) {
			aChar[0] ^= 0x36;
		}
		return aChar;
	}

	// Decodes a string table entry with a repeating five-character XOR key.
	private static String xorString(char[] aChar) {
		// bChar is the same array as aChar, so the input is overwritten in place.
		int cLen = aChar.length;
		char[] bChar = aChar;
		for (int i = 0; cLen > i; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 0x66;
					break;
				case 1:
					key = 0x22;
					break;
				case 2:
					key = 0x3d;
					break;
				case 3:
					key = 0x5c;
					break;
				default:
					key = 0x36;
					break;
			}
			bChar[i] ^= key;
		}
		// The decoded text is interned, so equal table entries share one String instance.
		return new String(bChar).intern();
	}
}
