/*
 * Tests the software renderer: decoding and editing paletted sprite frames from an archive,
 * primitives and polygon fills within a clip rectangle, font glyphs, sprite draws and the minimap
 * overlay. Sprite files are built byte by byte in the layout GlyphData reads and written under
 * group/file paths of a folder Archive. Drawn surfaces are read back as text rows of '#' and '.',
 * so a shape can be compared at a glance.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SoftwareToolkitTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A sprite file as GlyphData.decode reads it; each frame is {flags, w, h, x, y, indices..., alphas...}. */
	static byte[] spriteFile(int canvasW, int canvasH, int[] palette, int[]... frames) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int[] f : frames) {
			for (int i = 0; i < f.length; i++) {
				// Only each frame's flags byte and pixel data go here; its size and offset go into
				// the trailer below.
				if (i == 0 || i > 4) {
					out.write(f[i]);
				}
			}
		}
		for (int rgb : palette) {
			out.write(rgb >> 16);
			out.write(rgb >> 8);
			out.write(rgb);
		}
		int[] head = { canvasW >> 8, canvasW, canvasH >> 8, canvasH, palette.length };
		for (int b : head) {
			out.write(b);
		}
		// Then come the per-frame words in the order x offsets, y offsets, widths, heights, and
		// the frame count closes the file.
		for (int k : new int[] { 3, 4, 1, 2 }) {
			for (int[] f : frames) {
				out.write(f[k] >> 8);
				out.write(f[k]);
			}
		}
		out.write(frames.length >> 8);
		out.write(frames.length);
		return out.toByteArray();
	}

	static GlyphData[] glyphs(int canvasW, int canvasH, int[] palette, int[]... frames) {
		try {
			File dir = Files.createTempDirectory("sprites").toFile();
			new File(dir, "7").mkdir();
			Files.write(new File(dir, "7/0").toPath(), spriteFile(canvasW, canvasH, palette, frames));
			return GlyphData.loadAll(new Archive(dir), 7);
		} catch (java.io.IOException ex) {
			throw new RuntimeException(ex);
		}
	}

	static RenderTarget2 surface(int w, int h) {
		return new RenderTarget2(new int[w * h], w, h);
	}

	static String rows(RenderTarget2 t, int x0, int y0, int w, int h) {
		StringBuilder s = new StringBuilder();
		for (int y = y0; y < y0 + h; y++) {
			for (int x = x0; x < x0 + w; x++) {
				s.append((t.pixels[y * t.stride + x] & 0xffffff) == 0 ? '.' : '#');
			}
			s.append('/');
		}
		return s.toString();
	}

	// Job 1: decode from the cache and edit.
	@Test
	public void decodesSpriteFramesFromTheArchive() throws Exception {
		File dir = folder.newFolder("sprites");
		new File(dir, "3").mkdir();
		byte[] file = spriteFile(4, 3, new int[] { 0xff0000, 0 }, new int[] { 0, 2, 2, 1, 0, 1, 0, 0, 1 },
				new int[] { 3, 2, 1, 0, 2, 1, 2, 0x80, 0xff });
		Files.write(new File(dir, "3/5").toPath(), file);
		Archive archive = new Archive(dir);
		GlyphData[] g = GlyphData.loadFrames(archive, 5, 3);
		assertEquals(2, g.length);
		assertEquals(1, g[0].offsetX);
		assertEquals(1, g[0].padRight);
		assertEquals(1, g[0].padBottom);
		assertEquals(1, g[0].palette[2]);
		assertNull(g[0].alphaMask);
		// Frame 0 is 2x2 at x 1 on a 4x3 canvas, so its right and bottom pads are 1. toArgbPixels
		// lays it out on the full 4-wide canvas, which puts its two set pixels, opaque, at 1 and 4
		// + 2 = 6.
		assertArrayEquals(new int[] { 0, 0xffff0000, 0, 0, 0, 0, 0xffff0000, 0, 0, 0, 0, 0 },
				java.util.Arrays.copyOf(g[0].toArgbPixels(), 12));
		assertArrayEquals(new byte[] { 1, 2 }, g[1].pixelIndices);
		// Frame 1 carries an alpha byte per pixel after its indices, so its first pixel, on canvas
		// row 2, is red at alpha 0x80.
		assertEquals(0x80ff0000, g[1].toArgbPixels()[8]);
		assertEquals(1, GlyphData.load(archive, 5, 3).offsetX);
		assertNull(GlyphData.load(archive, 6, 3));
	}

	@Test
	public void editsOutlineShadowFlipsRotatePadAndExpand() {
		int[] palette = { 0xffffff };
		// A 3x2 frame at (1,1) on a 5x4 canvas with only its top-left pixel set; each edit below
		// starts from a fresh decode.
		int[] frame = { 0, 3, 2, 1, 1, 1, 0, 0, 0, 0, 0 };
		GlyphData g = glyphs(5, 4, palette, frame)[0];
		g.addColor(0x00ff00);
		// addColor appends the colour as palette entry 2 and paints the empty cells right of and
		// below the set pixel; fillEdges instead marks the cell one down and one right.
		assertArrayEquals(new byte[] { 1, 2, 0, 2, 0, 0 }, g.pixelIndices);
		assertEquals(0x00ff00, g.palette[2]);
		g = glyphs(5, 4, palette, frame)[0];
		g.fillEdges(0x0000ff);
		assertArrayEquals(new byte[] { 1, 0, 0, 0, 2, 0 }, g.pixelIndices);
		g = glyphs(5, 4, palette, frame)[0];
		g.flipHorizontal();
		g.flipVertical();
		assertArrayEquals(new byte[] { 0, 0, 0, 0, 0, 1 }, g.pixelIndices);
		// The two flips move the pixel to the far corner, and since the margin is 1 on every side
		// the margins stay the same.
		assertEquals("1 1 1 1", g.offsetX + " " + g.padRight + " " + g.offsetY + " " + g.padBottom);
		g = glyphs(5, 4, palette, frame)[0];
		g.rotate();
		assertArrayEquals(new byte[] { 0, 1, 0, 0, 0, 0 }, g.pixelIndices);
		// rotate turns the frame a quarter clockwise: 3x2 becomes 2x3, and the top-left pixel
		// moves to the top-right.
		assertEquals("2 3 1 1", g.width + " " + g.height + " " + g.offsetX + " " + g.offsetY);
		g = glyphs(5, 4, palette, frame)[0];
		g.trimBorders(5);
		assertEquals("5 4 0 0", g.width + " " + g.height + " " + g.offsetX + " " + g.padBottom);
		// Growing the frame to the full 5x4 canvas moves the pixel to index 1 * 5 + 1 = 6.
		assertEquals(1, g.pixelIndices[6]);
		g = glyphs(5, 4, palette, frame)[0];
		g.expandToCanvas();
		assertEquals(20, g.pixelIndices.length);
		assertEquals(1, g.pixelIndices[6]);
	}

	// Job 2: primitives and the clip rectangle.
	@Test
	public void drawsRectsLinesCirclesAndKeepsToTheClip() {
		RenderTarget2 t = surface(12, 12);
		t.aa(1, 1, 3, 2, 0x112233, 0);
		assertEquals(0x112233, t.pixels[13]);
		t.aa(1, 1, 1, 1, 0x80ffffff, 1);
		// Mode 1 blends by the colour's alpha, so half-transparent white lands about halfway
		// between 0x112233 and white.
		assertEquals(0x889199, t.pixels[13]);
		t.aa(2, 1, 1, 1, 0xff010101, 2);
		// Mode 2 adds per channel: 0x112233 + 0x010101 = 0x122334.
		assertEquals(0x122334, t.pixels[14]);
		t.KA(-5, 4, 6, 40);
		int[] clip = new int[4];
		t.K(clip);
		// KA clamps the clip to the surface: x -5 becomes 0 and the bottom 40 becomes 12.
		assertArrayEquals(new int[] { 0, 4, 6, 12 }, clip);
		// T narrows the clip to its intersection with (2,0)-(9,9), leaving x from 2 to before 6
		// and y from 4 to before 9, and both lines are cut to that.
		t.T(2, 0, 9, 9);
		t.U(0, 4, 12, -1, 0);
		t.P(3, 0, 12, -1, 0);
		assertEquals("..####/...#../...#../...#../...#../....../", rows(t, 0, 4, 6, 6));
		t.KA(0, 0, 12, 12);
		t = surface(12, 12);
		t.za(0, 0, 3, 3, -1);
		t.drawDashedLine(0, 5, 9, 5, -1, 0, 2, 2, 1);
		assertEquals("#.../.#../..#./...#/", rows(t, 0, 0, 4, 4));
		assertEquals("#..##..##./", rows(t, 0, 5, 10, 1));
		t = surface(12, 12);
		t.EA(5, 5, 3, -1);
		assertEquals("..###../.#...#./#.....#/#.....#/#.....#/.#...#./..###../", rows(t, 2, 2, 7, 7));
	}

	@Test
	public void fillsPolygonsThroughTheSpanMixer() {
		RenderTarget2 t = surface(8, 8);
		IntSortMixer.fillPolygon(t, new int[] { 1, 1, 7, 1, 1, 7 }, 0xffff00ff);
		// Pixels on the slanted edge are left out, so each row of the right triangle ends one
		// short and the row at y 7 is empty.
		assertEquals("######./#####../####.../###..../##...../#....../......./", rows(t, 1, 1, 7, 7));
		IntSortMixer.resetBuffer();
		IntSortMixer.fillPolygon(t, new int[0], -1); // no points, no edges: nothing drawn
		t = surface(8, 8);
		t.KA(0, 0, 8, 4);
		IntSortMixer.fillMaskedPolygon(t, new int[] { 0, 0, 8, 0, 8, 8, 0, 8 }, -1, new int[] { 0, 1, 2, 3 }, new int[] { 8, 2, 1, 0 });
		// Each mask pair gives a row's start and length: row 1 starts at 1 and keeps 2 pixels, and
		// row 3 keeps none.
		assertEquals("########/.##...../..#...../......../", rows(t, 0, 0, 8, 4));
		try {
			IntSortMixer.fillMaskedPolygon(t, new int[] { 0, 0, 8, 0, 0, 8 }, -1, new int[3], new int[3]);
			throw new AssertionError();
		} catch (IllegalStateException expected) {
		}
	}

	// Job 3: fonts.
	@Test
	public void drawsTextInOneColourAndPalettedAndClippedToAMask() {
		GlyphData[] font = glyphs(4, 4, new int[] { 0x0000ff, 0x00ff00 }, new int[] { 0, 1, 1, 0, 0, 1 },
				new int[] { 0, 2, 2, 1, 1, 1, 2, 0, 1 });
		RenderTarget2 t = surface(8, 8);
		TextureBase mono = t.createFont(new FontMetrics(), font, true);
		mono.fa((char) 1, 2, 2, 0xffffff00, true);
		// Glyph 1 is 2x2 at (1,1) with indices 1, 2, 0, 1. The one-colour font draws each
		// non-empty cell in the given colour, alpha byte included.
		assertEquals("..../.##./..#./..../", rows(t, 2, 2, 4, 4));
		assertEquals(0xffffff00, t.pixels[3 * 8 + 3]);
		mono.fa((char) 1, 2, 2, 0x80000000, true);
		assertEquals(0x7e7e00, t.pixels[3 * 8 + 3]);
		java.util.Arrays.fill(t.pixels, 0);
		t.KA(2, 0, 8, 8);
		RenderTarget mask = t.createMask(8, 8, new int[] { 0, 2, 0, 0, 2 }, new int[] { 0, 1, 0, 0, 2 });
		mono.renderGlyph((char) 1, 3, 0, 0xffffffff, true, mask, 2, 0);
		mono.renderGlyph((char) 1, 3, 2, 0x80ffffff, true, mask, 2, 0);
		// Mask rows give a start and length counted from the mask offset, x 2 here: row 1 lets
		// through x 4 and row 4 lets through x 4 and 5, of which the glyph covers only 5.
		assertEquals("..../..#./..../..../...#/", rows(t, 2, 0, 4, 5));
		java.util.Arrays.fill(t.pixels, 0);
		t.KA(1, 0, 8, 8);
		TextureBase paletted = t.createFont(new FontMetrics(), font, false);
		paletted.fa((char) 1, 0, 0, 0x123456, false);
		assertEquals(0x0000ff, t.pixels[1 * 8 + 1]);
		assertEquals(0x00ff00, t.pixels[1 * 8 + 2]);
		paletted.fa((char) 1, 4, 0, 0x123456, true);
		// With the last flag set, the given colour shows at (6,1), where the glyph's index-2 cell
		// falls.
		assertEquals(0x123456, t.pixels[1 * 8 + 6]);
		java.util.Arrays.fill(t.pixels, 0);
		paletted.renderGlyph((char) 1, 1, 0, 0x123456, false, mask, 0, 0);
		assertEquals("..../..#./..../", rows(t, 0, 0, 4, 3));
		assertEquals(0x0000ff, t.pixels[1 * 8 + 2]);
	}

	// Job 4: sprites.
	@Test
	public void drawsSpritesPlainScaledBlendedTiledRotatedAndMasked() {
		RenderTarget2 t = surface(10, 10);
		RenderNode s = t.createTextureSurface(new int[] { 0, 0xff0000, 0x00ff00, 0x0000ff }, 0, 2, 2, 2, false);
		s.drawAt(1, 1);
		assertEquals(0xff0000, t.pixels[12]);
		assertEquals(0, t.pixels[11]);
		s.drawScaled(4, 4, 6, 6);
		assertEquals("...###/...###/...###/######/######/######/", rows(t, 4, 4, 6, 6));
		java.util.Arrays.fill(t.pixels, 0);
		s.drawRectangleAlpha(1, 1, 2, 2, 0, 0x80ffffff, 1);
		assertEquals(0x008000, t.pixels[21]);
		java.util.Arrays.fill(t.pixels, 0);
		s.drawAlpha4(0, 0, 5, 3);
		assertEquals(".#.#./#####/.#.#./", rows(t, 0, 0, 5, 3));
		int[] clip = new int[4];
		t.K(clip);
		assertArrayEquals(new int[] { 0, 0, 10, 10 }, clip);
		java.util.Arrays.fill(t.pixels, 0);
		s.drawCentered(5, 5, 4096, 16384);
		assertEquals(0xff0000, t.pixels[4 * 10 + 4]);
		assertEquals(0x0000ff, t.pixels[4 * 10 + 5]);
		// At scale 4096 the sprite keeps its 2x2 size, and angle 16384 turns it a quarter
		// anticlockwise around (5,5): red moves from top-right to top-left, and the zero texel
		// moves to bottom-left.
		assertEquals(0x00ff00, t.pixels[5 * 10 + 5]);
		assertEquals(0, t.pixels[5 * 10 + 4]);
		java.util.Arrays.fill(t.pixels, 0);
		RenderTarget mask = t.createMask(4, 2, new int[] { 2, 3 }, new int[] { 1, 1 });
		s.drawRotatedImageAt(4, 4, 8192, 0, mask, 2, 2);
		assertEquals("..#./...#/..../..../", rows(t, 2, 2, 4, 4));
		java.util.Arrays.fill(t.pixels, 0);
		s.drawSprite(0, 0, mask, -1, 0);
		// At mask offset -1, row 0 admits x 1, the red texel, while row 1 admits x 2, which lies
		// beyond the 2-wide sprite.
		assertEquals(".#/../", rows(t, 0, 0, 2, 2));
		GlyphData g = glyphs(4, 4, new int[] { 0xffffff }, new int[] { 0, 1, 1, 2, 1, 1 })[0];
		RenderNode framed = t.createFromDescriptor(g, true);
		assertEquals("4 4", framed.getWidth() + " " + framed.getHeight());
		java.util.Arrays.fill(t.pixels, 0);
		framed.drawAt(0, 0);
		// The descriptor's 4x4 canvas is kept, so its single pixel, offset by (2,1), lands at
		// index 1 * 10 + 2 = 12.
		assertEquals(0xffffff, t.pixels[12]);
	}

	@Test
	public void spriteColourOperationsAndALockedSurface() {
		RenderTarget2 t = surface(4, 4);
		RenderNode s = t.createTextureSurface(new int[] { 0xff0000 }, 0, 1, 1, 1, false);
		s.drawCenteredAt(0.5F, 0.5F, 4096, 0, 2, 0x80ffffff, 0);
		assertEquals(0xfe7f7f, t.pixels[0]);
		s.drawCenteredAt(0.5F, 0.5F, 4096, 0, 0, 0xff00ffff, 2);
		assertEquals(0xfe7f7f, t.pixels[0]);
		s.drawCenteredAt(0.5F, 0.5F, 4096, 0, 3, 0x40000000, 2);
		assertEquals(0xff7f7f, t.pixels[0]);
		t.pixels = null;
		try {
			s.drawCentered(0, 0, 4096, 0);
			// With its pixels taken away the surface counts as locked, and drawing throws
			// IllegalStateException.
			throw new AssertionError();
		} catch (IllegalStateException expected) {
		}
	}

	// Job 5: the minimap overlay.
	@Test
	public void drawsTheOverlayRotatedInsideTheComponentShape() {
		RenderTarget2 t = surface(16, 16);
		Graphics.toolkit = t;
		int[] red = new int[36];
		java.util.Arrays.fill(red, 0xff0000);
		Draw2D.renderer = t.createTextureSurface(red, 0, 6, 6, 6, false);
		LinkNode node = new LinkNode();
		node.width = 4;
		node.height = 4;
		node.shape = glyphs(4, 4, new int[] { 1 }, new int[] { 0, 2, 4, 1, 0, 1, 1, 1, 1, 1, 1, 1, 1 })[0];
		java.util.Arrays.fill(t.pixels, 0x00ff00);
		Settings2.displayMode = 0;
		OverlayDrawer.drawOverlay(40, 2, node, 3);
		// In display mode 0 the red image fills the shaped columns of the component, whose
		// top-left lands at (3,2); every other cell keeps its green.
		assertEquals(".##./.##./.##./.##./", redRows(t, 3, 2));
		assertEquals(0x00ff00, t.pixels[2 * 16 + 7]);
		Settings2.displayMode = 3;
		OverlayDrawer.drawOverlay(40, 2, node, 3);
		// In display mode 3 a shaped cell becomes 0, while the unshaped cell beside it stays
		// green.
		assertEquals(0, t.pixels[2 * 16 + 4]);
		assertEquals(0x00ff00, t.pixels[2 * 16 + 3]);
	}

	static String redRows(RenderTarget2 t, int x0, int y0) {
		StringBuilder s = new StringBuilder();
		for (int y = y0; y < y0 + 4; y++) {
			for (int x = x0; x < x0 + 4; x++) {
				s.append(t.pixels[y * t.stride + x] == 0xff0000 ? '#' : '.');
			}
			s.append('/');
		}
		return s.toString();
	}
}
