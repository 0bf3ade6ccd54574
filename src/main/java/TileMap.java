/**
 * Holds per-tile parallel arrays read from a ByteReader and turns them into two-row render records
 * for the scene, alongside static helpers for ground item lists and entity name tags. The
 * constructor fills seven arrays of equal length, and buildRenderData later copies them into
 * Scene.tileRenderData. queueEntity keeps per-key item lists in Caches.groundItems ordered by
 * computed value. layoutNameTag projects an entity's region, sprite and label to screen space,
 * draws them when their combined box meets the view, and queues a RenderRequest. Static counters
 * record how often each path runs, and the strings array supplies context text for
 * ErrorWrapper.wrap.
 */
final class TileMap {

	/**
	 * Seven parallel arrays indexed by tile entry; the constructor sizes all of them to the same
	 * count, and buildRenderData reads them in lockstep.
	 */
	private int[] tileColors;
	private int[] tileFlagsY;
	private int[] tileHeightsX;
	private int[] tileFlagsZ;
	private int[] tileHeightsZ;
	private int[] tileFlagsX;
	private int[] tileOverlays;
	
	/**
	 * Counts calls to layoutNameTag; drawCount and buildCount do the same for queueEntity and
	 * buildRenderData.
	 */
	static int checkCount;
	/**
	 * Starts at -2 from the static initializer and becomes -61 when reset gets any guard other
	 * than -5259.
	 */
	static int state;
	static int drawCount;
	static int buildCount;
	static int[] cache;

	/**
	 * Adds packetWriter to the item list stored under a key built from x, y and rotation, creating
	 * the list node if absent. When tileWidth is below 69 nothing is inserted, though the lookup
	 * and drawCount still happen.
	 */
	final static void queueEntity(BufferedStringReader packetWriter, int x, int y, int rotation, byte tileWidth) {
		try {
			drawCount++;
			// packed lookup key
			long key = (rotation << 14) | (y << 28) | x;
			// The key puts x in the low bits, rotation from bit 14 and y from bit 28; for x=5,
			// y=1, rotation=2 it is 5 + 32768 + 268435456 = 268468229.
			PathNode node = (PathNode) Caches.groundItems.get(key, 0);
			if (tileWidth < 69) {
				return;
			}
			// A new node starts its list with this single entry, so no ordering pass is needed.
			if (node == null) {
				node = new PathNode();
				Caches.groundItems.put(-71, node, key);
				node.entries.add(packetWriter, 75);
			} else {
				// An item's value is its baseValue, multiplied by count+1 when stackMode is 1;
				// baseValue 10 with count 4 gives 50, with any other stackMode just 10.
				ItemDefinition e = Sectors.entityDefinitions.forId(false, packetWriter.id);
				int value = e.baseValue;
				if (e.stackMode == 1) {
					value *= packetWriter.count + 1;
				}
				// keep the list ordered: insert before the first entry of lower value
				BufferedStringReader entry = (BufferedStringReader) node.entries.first(7);
				// Walks from the head; reaching the end appends at the tail, so the list stays in
				// descending value order and an equal value lands after the existing equals.
				for (;;) {
					if (entry == null) {
						node.entries.add(packetWriter, 50);
						return;
					}
					e = Sectors.entityDefinitions.forId(false, entry.id);
					int entryValue = e.baseValue;
					if (e.stackMode == 1) {
						entryValue *= 1 + entry.count;
					}
					if (value > entryValue) {
						break;
					}
					entry = (BufferedStringReader) node.entries.next(false);
				}
				// Here entry is the first one with a lower value, and the new item goes just
				// before it.
				PathHelper.insertBefore((byte) -6, packetWriter, entry);
			}
		} catch (RuntimeException runtimeexception) {
			// Only whether packetWriter was null is reported, along with the numeric arguments.
			throw ErrorWrapper.wrap(runtimeexception, strings[4] + (packetWriter != null ? strings[2] : strings[1]) + "," + x + "," + y + "," + rotation + "," + tileWidth + ')');
		}
	}

	/**
	 * Clears the shared cache array; any guard other than -5259 also sets state to -61.
	 */
	public static void reset(int guard) {
		try {
			cache = null;
			if (guard != -5259)
				state = -61;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception, strings[5] + guard + ')');
		}
	}

	/**
	 * Returns true when the entity's combined screen box lies wholly outside the view and nothing
	 * is drawn; otherwise it draws and returns false.
	 */
	static final boolean layoutNameTag(int yOffset, Entity2 entity, byte tileColor, int xOffset, EntityState entityState, NetPacket packet) {
		try {
			checkCount++;
			// Bounds start at the int extremes so the first real edge replaces them; if no region,
			// sprite or label contributes, maxX stays at the minimum and the visibility test
			// fails.
			int minX = 2147483647;
			int maxX = -2147483647 - 1;
			int minY = 2147483647;
			int maxY = -2147483647 - 1;
			if (entity.region != null) {
				// Map coordinates map linearly onto the screen: x goes from viewMinX..viewMaxX to
				// viewBaseX..scaleX, and y is flipped so viewMinY lands on scaleY and viewMaxY on
				// viewOriginY.
				maxX = SceneRenderer.viewBaseX - -(((-SceneRenderer.viewMinX + (entityState.mapX + entity.rightOffset)) * (-SceneRenderer.viewBaseX + SceneRenderer.scaleX)) / (-SceneRenderer.viewMinX + SceneRenderer.viewMaxX));
				minY = SceneRenderer.scaleY - (((SceneRenderer.scaleY - SceneRenderer.viewOriginY) * (entityState.mapY + entity.topOffset - SceneRenderer.viewMinY)) / (SceneRenderer.viewMaxY + -SceneRenderer.viewMinY));
				maxY = SceneRenderer.scaleY - (((-SceneRenderer.viewOriginY + SceneRenderer.scaleY) * (entityState.mapY + entity.bottomOffset - SceneRenderer.viewMinY)) / (SceneRenderer.viewMaxY - SceneRenderer.viewMinY));
				minX = SceneRenderer.viewBaseX - -(((entity.leftOffset - (-entityState.mapX - -SceneRenderer.viewMinX)) * (-SceneRenderer.viewBaseX + SceneRenderer.scaleX)) / (-SceneRenderer.viewMinX + SceneRenderer.viewMaxX));
			}
			RenderNode entityNode = null;
			int entityNodeMinX = 0;
			int entityNodeMaxX = 0;
			int entityNodeMinY = 0;
			int entityNodeMaxY = 0;
			if (entity.spriteId != -1) {
				if (entityState.active && entity.activeSpriteId != -1)
					entityNode = entity.getSprite(packet, 0, true);
				else
					entityNode = entity.getSprite(packet, 0, false);
				if (entityNode != null) {
					// Half the sprite size is rounded up, so a width of 7 gives edges 4 pixels
					// either side of screenX.
					entityNodeMinX = entityState.screenX - (entityNode.getWidth() + 1 >> 1);
					entityNodeMaxX = entityState.screenX + (1 + entityNode.getWidth() >> 1);
					if (entityNodeMinX < minX)
						minX = entityNodeMinX;
					// ~a > ~b holds exactly when a < b, so this widens maxX to the sprite's right
					// edge; the maxY checks work the same way.
					if (~maxX > ~entityNodeMaxX)
						maxX = entityNodeMaxX;
					entityNodeMinY = entityState.screenY - (entityNode.getHeight() + 1 >> 1);
					if (minY > entityNodeMinY)
						minY = entityNodeMinY;
					entityNodeMaxY = entityState.screenY + (entityNode.getHeight() + 1 >> 1);
					if (~maxY > ~entityNodeMaxY)
						maxY = entityNodeMaxY;
				}
			}

			FontMetrics fontmetrics = null;
			int lineCount = 0;
			int centerX = 0;
			int nameBaseY = 0;
			int nameMaxWidth = 0;
			int nameDrawX1OnScreen = 0;
			int nameDrawX2OnScreen = 0;
			int nameDrawYOnScreen1 = 0;
			int nameDrawYOnScreen2 = 0;
			if (entity.label != null) {
				fontmetrics = FontLoader.load(-3, entity.fontId);
				if (fontmetrics != null) {
					lineCount = LineSplitter.lineSplitter.split(entity.label, 1, null, Labels.lines, null);
					nameBaseY = entityState.screenY - ((entity.labelOffsetY * (-SceneRenderer.viewOriginY + SceneRenderer.scaleY)) / (-SceneRenderer.viewMinY + SceneRenderer.viewMaxY));
					centerX = entityState.screenX + (((SceneRenderer.scaleX - SceneRenderer.viewBaseX) * entity.labelOffsetX) / (SceneRenderer.viewMaxX + -SceneRenderer.viewMinX));
					// Without a sprite the label block is centred vertically on nameBaseY; with
					// one it is lifted by half the sprite height plus its full text height, so its
					// bottom meets the sprite's top.
					if (entityNode == null)
						nameBaseY -= lineCount * fontmetrics.getTextHeight() / 2;
					else
						nameBaseY -= (entityNode.getHeight() >> 1) + fontmetrics.getLineHeight() * lineCount;
					for (int strIndex = 0; strIndex < lineCount; strIndex++) {
						String string = Labels.lines[strIndex];
						// every line but the last carries a 4-character suffix
						if (strIndex < -1 + lineCount) {
							string = string.substring(0, -4 + string.length());
						}
						int width = fontmetrics.getStringWidth(string);
						if (nameMaxWidth < width) {
							nameMaxWidth = width;
						}
					}

					// The label box spans nameMaxWidth centred on centerX shifted by xOffset; for
					// an odd width like 9 integer halving gives -4..+4.
					nameDrawX1OnScreen = xOffset + centerX - nameMaxWidth / 2;
					nameDrawX2OnScreen = xOffset + centerX + nameMaxWidth / 2;
					if (nameDrawX1OnScreen < minX)
						minX = nameDrawX1OnScreen;
					if (maxX < nameDrawX2OnScreen)
						maxX = nameDrawX2OnScreen;
					nameDrawYOnScreen1 = nameBaseY + yOffset;
					nameDrawYOnScreen2 = fontmetrics.getLineHeight() * lineCount + nameBaseY + yOffset;
					if (minY > nameDrawYOnScreen1)
						minY = nameDrawYOnScreen1;
					if (~maxY > ~nameDrawYOnScreen2)
						maxY = nameDrawYOnScreen2;
				}
			}
			// The combined box must overlap the view rectangle viewBaseX..scaleX by
			// viewOriginY..scaleY on both axes for anything to be drawn.
			if (maxX >= SceneRenderer.viewBaseX && minX <= SceneRenderer.scaleX && maxY >= SceneRenderer.viewOriginY && minY <= SceneRenderer.scaleY) {
				SceneRenderer.drawPolyOverlay(packet, entityState, entity);
				if (entityNode != null) {
					// Highlighting applies only while hoverState is positive and this entity is
					// the hovered index or has the selected id.
					if (Input.hoverState > 0 && ((Cursor.hoveredIndex != -1 && Cursor.hoveredIndex == entityState.index) || (OwnSelection.selectedId != -1 && OwnSelection.selectedId == entity.id))) {
						// pulsing highlight rings
						int color;
						// Alpha rises with tick up to 50 and falls after it, so tick 25 and tick
						// 75 both give alpha 50 over yellow 0xFFFF00.
						if ((Zoom.tick > 50))
							color = (200 - 2 * Zoom.tick) << 24 | 0xFFFF00;
						else
							color = 2 * Zoom.tick << 24 | 0xFFFF00;

						packet.EA(entityState.screenX, entityState.screenY, 7 + entityNode.getWidth() / 2, color);
						packet.EA(entityState.screenX, entityState.screenY, entityNode.getWidth() / 2 + 5, color);
						packet.EA(entityState.screenX, entityState.screenY, 3 + entityNode.getWidth() / 2, color);
						packet.EA(entityState.screenX, entityState.screenY, 1 + entityNode.getWidth() / 2, color);
						packet.EA(entityState.screenX, entityState.screenY, entityNode.getWidth() / 2, color);
					}
					// The top-left corner is offset by half the sprite size, centring it on the
					// entity's screen point.
					entityNode.drawAt(entityState.screenX - (entityNode.getWidth() >> 1), entityState.screenY - (entityNode.getHeight() >> 1));
				}
				if (entity.label != null) {
					if (fontmetrics != null)
						TextRenderer.drawLabel(centerX, packet, lineCount, fontmetrics, -64, nameMaxWidth, entity, entityState, nameBaseY);
				}
				// A tileColor of -96 or more also calls reset(79), clearing cache and setting
				// state to -61.
				if (tileColor >= -96)
					reset(79);
				// An entity with neither sprite nor label queues no request.
				if (entity.spriteId == -1 && entity.label == null)
					return false;
				// The request keeps sprite and label boxes separate; any part that was absent
				// keeps its zero bounds.
				RenderRequest request = new RenderRequest(entityState);
				request.spriteMinY = entityNodeMinY;
				request.labelMaxX = nameDrawX2OnScreen;
				request.spriteMaxX = entityNodeMaxX;
				request.spriteMinX = entityNodeMinX;
				request.labelMinX = nameDrawX1OnScreen;
				request.spriteMaxY = entityNodeMaxY;
				request.labelMaxY = nameDrawYOnScreen2;
				request.labelMinY = nameDrawYOnScreen1;
				RenderQueue.requests.add(request, 68);
				return false;
			}
			return true;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception, strings[3] + yOffset + "," + (entity != null ? strings[2] : strings[1]) + "," + tileColor + "," + xOffset + "," + (entityState != null ? strings[2] : strings[1]) + "," + (packet != null ? strings[2] : strings[1]) + ')');
		}
	}

	/**
	 * Converts the parallel arrays into 2*count rows of four ints and stores them in
	 * Scene.tileRenderData at localX.
	 */
	final void buildRenderData(int localX, int localY) {
		try {
			buildCount++;
			int[][] renderData = new int[this.tileHeightsX.length << 1][4];
			if (localY >= -21)
				layoutNameTag(33, null, (byte) 36, 106, null, null);
			for (int index = 0;; index++) {
				if (this.tileHeightsX.length <= index) {
					// The table is stored only after every row is filled.
					Scene.tileRenderData[localX] = renderData;
					break;
				}
				// Entry i fills row 2i from tileHeightsX, tileFlagsY and tileFlagsX, and row 2i+1
				// from tileHeightsZ, tileOverlays and tileFlagsZ, with the same colour in column 3
				// of both; i=2 fills rows 4 and 5.
				renderData[0 + (index << 1)][0] = this.tileHeightsX[index];
				renderData[(index << 1) + 0][1] = this.tileFlagsY[index];
				renderData[(index << 1) + 0][2] = this.tileFlagsX[index];
				renderData[(index << 1) + 0][3] = this.tileColors[index];
				renderData[(index << 1) + 1][0] = this.tileHeightsZ[index];
				renderData[1 + (index << 1)][1] = this.tileOverlays[index];
				renderData[(index << 1) + 1][2] = this.tileFlagsZ[index];
				renderData[1 + (index << 1)][3] = this.tileColors[index];
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception, strings[0] + localX + "," + localY + ')');
		}
	}

	/**
	 * Reads a count and then seven values per entry in a fixed order; changing that order would
	 * misalign every later read from b.
	 */
	TileMap(ByteReader b) {
		try {
			int count = b.readCount(255);
			tileColors = new int[count];
			tileFlagsX = new int[count];
			tileHeightsZ = new int[count];
			tileFlagsZ = new int[count];
			tileFlagsY = new int[count];
			tileOverlays = new int[count];
			tileHeightsX = new int[count];
			for (int x = 0; x < tileHeightsX.length; x++) {
				// Coordinate reads are shifted down by 5120, so a raw 5120 becomes 0 and smaller
				// raw values become negative.
				tileHeightsX[x] = b.readCoordinate((byte) -49) - 5120;
				tileFlagsX[x] = b.readCoordinate((byte) -86) - 5120;
				tileFlagsY[x] = b.readValue(-1);
				tileHeightsZ[x] = b.readCoordinate((byte) -13) - 5120;
				tileFlagsZ[x] = b.readCoordinate((byte) 126) - 5120;
				tileOverlays[x] = b.readValue(-1);
				tileColors[x] = b.readValue(-1);
			}

		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception, strings[6] + (b != null ? strings[2] : strings[1]) + ')');
		}
	}
	/**
	 * Context fragments used only in ErrorWrapper messages, produced at class load by decodeChars
	 * and then decodeString.
	 */
	private static final String strings[] = {decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};
	static {
		state = -2;
	}

	/**
	 * Only a one-character input has its sole char XORed with 0x68; longer inputs pass through
	 * unchanged.
	 */
	private static char[] decodeChars(String s) {
		char chars[] = s.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 0x68;
		return chars;
	}

	/**
	 * Works in place on the given array, XORing each char with a key picked by its position modulo
	 * 5, and returns the interned result.
	 */
	private static String decodeString(char chars[]) {
		char decoded[] = chars;
		for (int index = 0; index < decoded.length; index++) {
			char ch = decoded[index];
			int slot = index % 5;
			char key;
			switch (slot) {
				case 0 :
					key = 41;
					break;
				case 1 :
					key = 76;
					break;
				case 2 :
					key = 127;
					break;
				case 3 :
					key = 14;
					break;
				default :
					key = 104;
			}
			decoded[index] = (char) (ch ^ key);
		}

		return new String(decoded).intern();
	}
}
