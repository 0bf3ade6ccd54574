/*
 * Builds a small cache folder of world-map, ground, object, sprite, font and item files, loads
 * area 1 with client.loadWorldMap and draws it once into a 1024x512 RenderTarget2. The tests then
 * check decoded icons, drawn pixels, label layout, area lookup and item stacks against that one
 * shared draw. The BeforeClass step fills screen and static lists in SceneRenderer and
 * RenderQueue, so tests that change them unlink or restore what they touch.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import org.junit.BeforeClass;
import org.junit.Test;

public class WorldMapTest {
	/**
	 * Packed palette index for underlay hue 85 shifted right by 2 (21) in the top field; RED_HSL
	 * is the same for hue 0, the hue seen from x = 40 on.
	 */
	static final int GREEN_HSL = 21 << 10 | 7 << 7 | 48;
	static final int RED_HSL = 7 << 7 | 48;
	static RenderTarget2 screen;
	static MapElements elements;

	/** Writes a cache folder with an area of a 64x64 and an 8x8 rectangle (file 1), a hidden area (file 2) and all it draws. */
	static void writeCache(File root) throws IOException {
		put(root, "worldmap/0/1", "sbib", "a", 1, -1, 2, new int[] {0, 3200, 3200, 3263, 3263, 0, 0, 0, 3264, 3200, 3271, 3207, 64, 0});
		put(root, "worldmap/0/2", "sbib", "b", 0, -1, 1, new int[] {0, 3200, 3200, 3263, 3263, 0, 0});
		ByteArrayOutputStream tiles = new ByteArrayOutputStream();
		tiles.write(new byte[] {2, 1, 2, 1, 1, 0, 0, 0});
		for (int x = 0; x < 64; x++) {
			for (int z = 0; z < 64; z++) {
				// Tiles are written x outer, z inner, and z becomes the tile row counted up from
				// the screen bottom; the default byte is 4 from x = 40 on and 0 to the left, and
				// on the even diagonal x / 2 - 1 picks entry 0 at tile 2 through entry 7 at tile
				// 16.
				int[] tile = {z == 63 ? 0xf8 : x >= 40 ? 4 : 0};
				// on the diagonal: icon object, red wall (top edge), half-overlay, map scene, layer-1 overlay,
				// simple overlay, half-overlay turned a quarter, morphing object
				if (x == z && x > 0 && x < 18 && x % 2 == 0)
					tile = new int[][] {{0x11, 1, 1, 0, 7, 10}, {0x11, 1, 1, 0, 5, 0x40}, {0x09, 1, 1, 1}, {0x11, 1, 1, 0, 8, 10},
							{0x0b, 1, 0, 0, 0, 1, 0}, {0x02, 1}, {0x09, 1, 1, 0x41}, {0x11, 1, 1, 0, 9, 10}}[x / 2 - 1];
				for (int b : tile)
					tiles.write(b);
			}
		}
		tiles.write(new byte[] {1, 1, 0, 0, 0});
		// Sixty-four one-byte tiles for the 8x8 second rectangle, all 4 like the right side, so
		// tile 68 draws red.
		for (int i = 0; i < 64; i++)
			tiles.write(4);
		// Tile data is stored under the hash code of the area name "a" written in worldmap/0/1,
		// which is 97.
		write(root, "worldmap/" + "a".hashCode() + "/0", tiles.toByteArray());
		// The first int is the hue: 85 here and 0 for underlay 1, the two hues the blend check
		// mixes.
		put(root, "underlays/0/0", "iiii", 85, 255, 128, 256);
		put(root, "underlays/1/0", "iiii", 0, 255, 128, 256);
		put(root, "overlays/0/0", "hii", -1, 7 << 7 | 64, -1);
		put(root, "objects/7/0", "hhbbbbbbhb", 0, -1, 0, 0, 0, 1, 1, 0, 0, 0);
		put(root, "objects/5/0", "hhbbbbbbhb", -1, -1, 0, 0, 0, 1, 1, 1, 0, 0);
		put(root, "objects/9/0", "hhbbbbbbhbh", -1, -1, 0, 0, 0, 1, 1, 0, 0, 1, 7);
		put(root, "objects/8/0", "hhbbbbbbhb", -1, 0, 0, 0, 0, 1, 1, 0, 0, 0);
		put(root, "mapscenes/0/0", "hbi", 1, 0, 0);
		put(root, "mapelements/0/0", "hhshhhibbbbiba", 0, -1, "Bank", 0, 0, 0, 0xff0000ff, 0, 0, 0, 1, 0xffffffff, 4,
				new byte[] {0, 20, 0, 20, 0, 24, 0, 20, 0, 24, 0, 24, 0, 20, 0, 24, 0, 0, 0, 0});
		int[] icon = new int[30];
		icon[1] = icon[2] = 5;
		java.util.Arrays.fill(icon, 5, 30, 1);
		write(root, "sprites/0/0", SoftwareToolkitTest.spriteFile(5, 5, new int[] {0xffff00}, icon));
		int[] scene = new int[69];
		scene[1] = scene[2] = 8;
		java.util.Arrays.fill(scene, 5, 69, 1);
		write(root, "sprites/1/0", SoftwareToolkitTest.spriteFile(8, 8, new int[] {0x0000ff}, scene));
		int[][] glyphs = new int[256][];
		byte[] metrics = new byte[258];
		for (int c = 0; c < 256; c++) {
			boolean ink = c > 32 && c < 127;
			glyphs[c] = new int[ink ? 29 : 5];
			glyphs[c][1] = ink ? 4 : 0;
			glyphs[c][2] = ink ? 6 : 0;
			java.util.Arrays.fill(glyphs[c], 5, glyphs[c].length, 1);
			// Every character gets 5 here, which matches the 20-pixel label box of the four-letter
			// "Bank" checked in drawsIconPolygonAndLabel.
			metrics[c] = 5;
		}
		metrics[256] = 6;
		metrics[257] = 8;
		write(root, "fonts/0/0", SoftwareToolkitTest.spriteFile(4, 6, new int[] {0xffffff}, glyphs));
		write(root, "fonts/0/1", metrics);
		put(root, "items/1/0", "ib", 100, 0);
		put(root, "items/2/0", "ib", 10, 1);
		put(root, "items/3/0", "ib", 50, 0);
		new File(root, "textures").mkdirs();
	}

	/** Writes values big-endian: i int, h short, b byte, s string (u8 length), a raw bytes. */
	static void put(File root, String path, String types, Object... values) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (int i = 0; i < types.length(); i++) {
			Object v = values[i];
			switch (types.charAt(i)) {
				case 'i' -> out.writeInt((Integer) v);
				case 'h' -> out.writeShort((Integer) v);
				case 'b' -> out.writeByte((Integer) v);
				case 's' -> {
					out.writeByte(((String) v).length());
					out.writeBytes((String) v);
				}
				default -> out.write((byte[]) v);
			}
		}
		// A value beyond the type string must be an int[] and is appended as big-endian shorts, as
		// the area files use for their coordinates.
		if (values.length > types.length()) {
			int[] region = (int[]) values[types.length()];
			for (int r : region)
				out.writeShort(r);
		}
		write(root, path, bytes.toByteArray());
	}

	static void write(File root, String path, byte[] data) throws IOException {
		File file = new File(root, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), data);
	}

	/** Loads area 1 of a fresh cache and draws it whole (128x64 tiles) on a 1024x512 screen, 8 pixels a tile. */
	@BeforeClass
	public static void drawArea() throws IOException {
		File root = Files.createTempDirectory("worldmap").toFile();
		writeCache(root);
		screen = new RenderTarget2(new int[1024 * 512], 1024, 512);
		// The draw goes through Graphics.toolkit, so screen.pixels, which pixel() reads, holds the
		// picture.
		Graphics.toolkit = screen;
		elements = client.loadWorldMap(root, new TextureDefinitions(new Archive(new File(root, "textures"))), 1024, 512);
		client.drawWorldMap(elements);
		Sectors.entityDefinitions = new ItemLoader(new Archive(new File(root, "items")));
	}

	static int pixel(int tileX, int tileY, int dx, int dy) {
		// Screen y runs down while tile y runs up: tile row 0 covers screen rows 504 to 511, dy
		// counts down from a tile's top row, and the alpha byte is masked off.
		return screen.pixels[(512 - 8 * tileY - 8 + dy) * 1024 + 8 * tileX + dx] & 0xffffff;
	}

	@Test
	public void decodesIconsOfTheArea() {
		EntityState icon = (EntityState) SceneRenderer.spriteList.first(0);
		assertEquals(0, icon.index);
		assertEquals(2, icon.mapX);
		assertEquals(2, icon.mapY);
		EntityState morphed = (EntityState) SceneRenderer.spriteList.next(false);
		assertEquals(0, morphed.index);
		assertEquals(16, morphed.mapX);
		SceneRenderer.sceneData = new DualIntBuffer(1);
		SceneRenderer.sceneData.keys[0] = 3;
		// The point is packed as x << 14 | y, and 3205, 3207 come out as map position 5, 7 once
		// 3200 is taken off each.
		SceneRenderer.sceneData.indices[0] = 3205 << 14 | 3207;
		SceneRenderer.addSceneSprites();
		// The same point with bit 28 set adds no second entry: the list ends after the one entry
		// read below.
		SceneRenderer.sceneData.indices[0] = 1 << 28 | 3205 << 14 | 3207;
		SceneRenderer.addSceneSprites();
		SceneRenderer.spriteList.first(0);
		SceneRenderer.spriteList.next(false);
		EntityState added = (EntityState) SceneRenderer.spriteList.next(false);
		assertEquals(3, added.index);
		assertEquals(5, added.mapX);
		assertEquals(7, added.mapY);
		assertNull(SceneRenderer.spriteList.next(false));
		// Unlinked so that the shared sprite list holds only the area's own icons for later tests.
		added.unlink((byte) 0);
	}

	@Test
	public void drawsBlendedTilesWallsShapesAndScenes() {
		int green = Palette.hslToRgb[GREEN_HSL];
		int red = Palette.hslToRgb[RED_HSL];
		assertEquals(green, pixel(30, 30, 4, 4));
		assertEquals(0x4b5368, pixel(0, 63, 4, 4));
		assertEquals(0, pixel(4, 63, 4, 4));
		// Tile 4 has the red wall on its top edge: screen row dy 0 shows the wall colour, while
		// the row beneath is plain underlay.
		assertEquals(0xcc0000, pixel(4, 4, 3, 0));
		assertEquals(green, pixel(4, 4, 3, 1));
		// Tile 6's half overlay covers corner pixel (1, 1) but not (6, 6); tile 14, turned a
		// quarter, covers (6, 1) instead of (1, 6).
		assertEquals(red, pixel(6, 6, 1, 1));
		assertEquals(green, pixel(6, 6, 6, 6));
		// dy -2 lies above tile 8's own rows, so the blue map-scene sprite reaches beyond its
		// tile.
		assertEquals(0x0000ff, pixel(8, 8, 6, -2));
		assertEquals(red, pixel(10, 10, 4, 4));
		assertEquals(red, pixel(12, 12, 4, 4));
		assertEquals(red, pixel(14, 14, 6, 1));
		assertEquals(green, pixel(14, 14, 1, 6));
		// the second rectangle: map tiles 64..71 x 0..7, drawn right of the first
		assertEquals(Palette.hslToRgb[7 << 7 | 48], pixel(68, 4, 4, 4));
		// the window spans tiles x-4..x+5: 4 of hue 85 and 6 of hue 0 give hue 34
		assertEquals(Palette.hslToRgb[34 >> 2 << 10 | 7 << 7 | 48], pixel(40, 30, 4, 4));
	}

	@Test
	public void drawsIconPolygonAndLabel() {
		assertEquals(0xffff00, pixel(2, 2, 0, 8));
		assertEquals(0x0000ff, pixel(24, 24, 0, 0));
		assertEquals(0xffffff, pixel(23, 21, 0, 0));
		// Row 488 lies inside the label box 486..494: column 7 is inked white by the first glyph,
		// and column 10 shows the ground.
		assertEquals(0xffffff, screen.pixels[488 * 1024 + 7] & 0xffffff);
		assertEquals(Palette.hslToRgb[GREEN_HSL], screen.pixels[488 * 1024 + 10] & 0xffffff);
		RenderRequest box = (RenderRequest) RenderQueue.requests.first(0);
		assertEquals(13, box.spriteMinX);
		assertEquals(19, box.spriteMaxX);
		assertEquals(6, box.labelMinX);
		// The label is 20 pixels wide, four glyphs advancing 5 each, and it is centred on x 16,
		// which is 8 times icon tile 2.
		assertEquals(26, box.labelMaxX);
		assertEquals(486, box.labelMinY);
		assertEquals(494, box.labelMaxY);
		// tiles y 24..48 on the screen: the polygon (y 22..26) crosses the bottom edge, its icon is below it
		RenderTarget2 lower = new RenderTarget2(new int[512 * 512], 512, 512);
		SceneRenderer.setViewport(0, 48, 64, 24, 0, 0, 512, 512);
		EntityState icon = (EntityState) SceneRenderer.getProjectedSprites(lower).first(0);
		boolean culled = TileMap.layoutNameTag(0, elements.get(0), (byte) -100, 0, icon, lower);
		// Puts back the whole-area viewport and re-projects onto screen, so the shared state
		// matches what the other tests read.
		SceneRenderer.setViewport(0, 64, 128, 0, 0, 0, 1024, 512);
		SceneRenderer.getProjectedSprites(screen);
		assertEquals(false, culled);
		assertEquals(0x0000ff, lower.pixels[500 * 512 + 190] & 0xffffff);
	}

	@Test
	public void findsEnabledAreasAtAPoint() {
		assertSame(SceneRenderer.getObject(1), SceneRenderer.findObject(3210, 3263));
		assertNull(SceneRenderer.findObject(3264, 3210));
		// One area is found at (3200, 3200), and none one tile to the west.
		assertEquals(1, SceneRenderer.findObjectsAt(3200, 3200).objects.size());
		assertEquals(0, SceneRenderer.findObjectsAt(3199, 3200).objects.size());
	}

	@Test
	public void decodesPointPairsAndOrdersItemStacks() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(1);
		for (int v : new int[] {5130, 5100})
			out.writeShort(v);
		out.writeInt(3);
		for (int v : new int[] {5150, 5160})
			out.writeShort(v);
		out.writeInt(4);
		out.writeInt(9);
		new TileMap(new ByteReader(bytes.toByteArray())).buildRenderData(5, -22);
		// Each short is stored 5120 above the value it yields: 5130 gives 10, 5100 gives -20, 5150
		// gives 30 and 5160 gives 40.
		assertEquals("[[10, 3, -20, 9], [30, 4, 40, 9]]", java.util.Arrays.deepToString(Scene.tileRenderData[5]));
		int[][] items = {{1, 0}, {2, 19}, {3, 0}, {1, 0}};
		for (int[] i : items) {
			BufferedStringReader item = new BufferedStringReader(0, 0);
			item.id = i[0];
			item.count = i[1];
			TileMap.queueEntity(item, 7, 1, 9, (byte) 70);
		}
		// The key packs the queueEntity arguments 7, 1, 9 as 1 << 28 | 9 << 14 | 7.
		LinkQueue stack = ((PathNode) Caches.groundItems.get(1 << 28 | 9 << 14 | 7, 0)).entries;
		StringBuilder order = new StringBuilder();
		for (Linkable n = stack.first(0); n != null; n = stack.next(false))
			order.append(((BufferedStringReader) n).id);
		// Queued as 1, 2, 3, 1, the stack comes out as 2, 1, 1, 3: reordered, with the two 1s kept
		// together.
		assertEquals("2113", order.toString());
	}
}
