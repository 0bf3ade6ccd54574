/*
 * Records every OpenGL call in OpenGL.calls and checks what RenderContext sends: font atlases and
 * per-glyph display lists for mono and colour fonts, the texture setup for a masked glyph, sprite
 * quads, the frame loop on the OpenGL and device toolkits, and the staging buffer of BufferHolder.
 * Assertions pick calls by name and index, so they depend on the exact order of calls.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import jaclib.memory.Buffer;
import jaggl.OpenGL;
import java.awt.Canvas;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class OpenGLToolkitTest {
	private RenderContext gl;

	@Before
	public void record() {
		OpenGL.calls = new ArrayList<Object[]>();
		// The list is set before the context is built, so its setup calls are recorded too.
		gl = new RenderContext(new Canvas(), 64, 64);
	}

	@After
	public void stop() {
		OpenGL.calls = null;
	}

	/** The calls of that name made so far, as lists of their arguments. */
	private static List<List<Object>> calls(String name) {
		List<List<Object>> found = new ArrayList<List<Object>>();
		for (Object[] call : OpenGL.calls) {
			// The first entry is the function name; the rest are its arguments.
			if (call[0].equals(name)) {
				found.add(Arrays.asList(call).subList(1, call.length));
			}
		}
		return found;
	}

	/** 256 empty glyphs; 'A' is 2x3 at (1, 2) in colours 1 and 2, 'B' 1x1 with an alpha byte. */
	static GlyphData[] font() {
		GlyphData[] glyphs = new GlyphData[256];
		for (int i = 0; i < 256; i++) {
			glyphs[i] = new GlyphData();
			// Every glyph starts empty with the same three-colour palette, so only 'A' and 'B' put
			// pixels into the atlas.
			glyphs[i].pixelIndices = new byte[0];
			glyphs[i].palette = new int[] { 0, 0xff0000, 0x00ff00 };
		}
		GlyphData a = glyphs['A'];
		a.width = 2;
		a.height = 3;
		a.offsetX = 1;
		a.offsetY = 2;
		a.pixelIndices = new byte[] { 0, 1, 2, 0, 1, 1 };
		glyphs['B'].width = glyphs['B'].height = 1;
		glyphs['B'].pixelIndices = new byte[] { 2 };
		glyphs['B'].alphaMask = new byte[] { (byte) 0x80 };
		return glyphs;
	}

	@Test
	public void monoFontPacksCoverageIntoAnAlphaAtlasWithAQuadPerGlyph() {
		TextureBase text = gl.createFont(new FontMetrics(), font(), true);
		List<Object> upload = calls("glTexImage2D").get(0);
		// A 48x48 alpha atlas of 3-pixel cells, 16 per row; 'A' (65) falls in column 1, row 4, so
		// its first row is pixel row 12, stored as row 47 - 12 = 35 at x 3.
		assertEquals(Arrays.asList(34037, 0, 6406, 48, 48, 0, 6406, 5121), upload.subList(0, 8));
		byte[] atlas = (byte[]) upload.get(8);
		// 'A' sits in cell (1, 4) of 3x3 cells; 'B' keeps its alpha byte; rows go in from the bottom
		int a = 35 * 48 + 3;
		// The pixel indices 0,1 / 2,0 / 1,1 go row by row, each next row 48 bytes lower, and any
		// non-zero index becomes 0xff.
		assertArrayEquals(new byte[] { 0, -1, -1, 0, -1, -1 }, new byte[] { atlas[a], atlas[a + 1], atlas[a - 48],
				atlas[a - 47], atlas[a - 96], atlas[a - 95] });
		// 'B' (66) lands in column 2 of the same row, at x 6.
		assertEquals((byte) 0x80, atlas[35 * 48 + 6]);
		assertEquals(Arrays.asList(256), calls("glGenLists").get(0));
		int first = (Integer) calls("glNewList").get(0).get(0);
		int list = calls("glNewList").indexOf(Arrays.asList(first + 'A', 4864));
		// The quad covers offset (1, 2) to (1 + 2, 2 + 3); its texture rows run from 48 - 12 = 36
		// down to 33.
		assertEquals(Arrays.asList(Arrays.asList(1, 2), Arrays.asList(1, 5), Arrays.asList(3, 5), Arrays.asList(3, 2)),
				calls("glVertex2i").subList(list * 4, list * 4 + 4));
		// rectangle texture: coordinates in texels, v counted from the far edge
		assertEquals(Arrays.asList(Arrays.asList(3f, 36f), Arrays.asList(3f, 33f), Arrays.asList(5f, 33f),
				Arrays.asList(5f, 36f)), calls("glTexCoord2f").subList(list * 4, list * 4 + 4));

		OpenGL.calls.clear();
		text.fa('A', 10, 20, 0x80ff0000, false);
		// The ARGB colour 0x80ff0000 is split into red 0xff, green and blue 0 and alpha 0x80; -1
		// is 0xff as a signed byte.
		assertEquals(Arrays.asList((byte) -1, (byte) 0, (byte) 0, (byte) 0x80), calls("glColor4ub").get(0));
		assertEquals(Arrays.asList(10f, 20f, 0f), calls("glTranslatef").get(0));
		assertEquals(Arrays.asList(first + 'A'), calls("glCallList").get(0));
		// modulated by the colour, then the texture source is restored
		assertEquals(Arrays.asList(8960, 34161, 8448), calls("glTexEnvi").get(0));
		assertEquals(Arrays.asList(8960, 34176, 5890), calls("glTexEnvi").get(4));
	}

	@Test
	public void colourFontKeepsPaletteColoursWithIndexZeroClear() {
		TextureBase text = gl.createFont(new FontMetrics(), font(), false);
		List<Object> upload = calls("glTexImage2D").get(0);
		assertEquals(Arrays.asList(3553, 0, 6408, 48, 48, 0, 32993, 33639), upload.subList(0, 8));
		int[] atlas = (int[]) upload.get(8);
		int a = 35 * 48 + 3;
		// Palette colours become opaque ARGB, and index 0 stays 0; 'B' takes its alpha byte 0x80
		// as the top byte, giving 0x8000ff00.
		assertArrayEquals(new int[] { 0, 0xffff0000, 0xff00ff00, 0 },
				new int[] { atlas[a], atlas[a + 1], atlas[a - 48], atlas[a - 47] });
		assertEquals(0x8000ff00, atlas[35 * 48 + 6]);
		OpenGL.calls.clear();
		text.fa('A', 0, 0, 0, false);
		// the texture's own colours replace the fragment's
		assertEquals(Arrays.asList(Arrays.asList(8960, 34161, 7681), Arrays.asList(8960, 34162, 7681)),
				calls("glTexEnvi"));
	}

	@Test
	public void maskedGlyphMapsTheMaskTextureToTheScreenAtItsOffset() {
		TextureBase text = gl.createFont(new FontMetrics(), font(), true);
		RenderTarget mask = gl.createMask(4, 2, new int[] { 1, 0 }, new int[] { 2, 3 });
		List<Object> upload = calls("glTexImage2D").get(1);
		// The arrays give each row's start and width: row 0 covers x 1 to 2, and row 1 covers x 0
		// to 2.
		assertArrayEquals(new byte[] { 0, -1, -1, 0, -1, -1, -1, 0 }, (byte[]) upload.get(8));
		// The last texture bound while the mask was built is the mask's own texture.
		int maskTexture = (Integer) calls("glBindTexture").get(calls("glBindTexture").size() - 1).get(1);
		OpenGL.calls.clear();
		text.renderGlyph('A', 10, 20, -1, false, mask, 5, 6);
		assertEquals(Arrays.asList(34037, maskTexture), calls("glBindTexture").get(1));
		// The generation planes map screen x to x - 5 and y to y - 6, which puts the mask's origin
		// at (5, 6).
		assertArrayEquals(new float[] { 1, 0, 0, -5 }, (float[]) calls("glTexGenfv").get(0).get(2), 0);
		assertArrayEquals(new float[] { 0, 1, 0, -6 }, (float[]) calls("glTexGenfv").get(1).get(2), 0);
		assertEquals(Arrays.asList(Arrays.asList(33985), Arrays.asList(33984)), calls("glActiveTexture"));
	}

	@Test
	public void spriteDrawsItsImageInsideTheInsetsScaledWithTheCanvas() {
		GlyphData glyph = font()['B'];
		glyph.offsetX = 1;
		glyph.offsetY = 2;
		glyph.padRight = 3;
		glyph.padBottom = 4;
		RenderNode sprite = gl.createFromDescriptor(glyph, true);
		assertArrayEquals(new int[] { 0x8000ff00 }, (int[]) calls("glTexImage2D").get(0).get(8));
		OpenGL.calls.clear();
		sprite.drawAt(10, 20);
		sprite.drawScaled(10, 20, 10, 14);
		// drawAt puts the 1x1 image at (10 + 1, 20 + 2). For drawScaled the full size is 1 + 1 + 3
		// = 5 by 2 + 1 + 4 = 7, and 10 by 14 doubles both, so the image spans (12, 24) to (14,
		// 26).
		assertEquals(Arrays.asList(Arrays.asList(11f, 22f), Arrays.asList(11f, 23f), Arrays.asList(12f, 23f),
				Arrays.asList(12f, 22f), Arrays.asList(12f, 24f), Arrays.asList(12f, 26f), Arrays.asList(14f, 26f),
				Arrays.asList(14f, 24f)), calls("glVertex2f"));
		assertEquals(Arrays.asList((byte) -1, (byte) -1, (byte) -1, (byte) -1), calls("glColor4ub").get(0));
	}

	@Test(timeout = 60000)
	public void startRunsItsFrameLoopOnTheOpenGLAndDeviceToolkits() throws Exception {
		ClientTest.start(new File("target").getPath(), "opengl");
		assertTrue(Graphics.toolkit instanceof RenderContext);
		// At least three buffer swaps show the loop ran more than one frame.
		assertTrue(calls("swapBuffers").size() >= 3);
		ClientTest.start(new File("target").getPath(), "directx");
		assertTrue(Graphics.toolkit instanceof GraphicsDevice);
	}

	private static byte[] read(Buffer buffer) {
		// Reads the whole buffer rather than only the last upload, so bytes left over from an
		// earlier upload still show.
		byte[] bytes = new byte[buffer.getSize()];
		buffer.get(0, bytes, 0, bytes.length);
		return bytes;
	}

	@Test
	public void bufferHolderStagesBytesGrowingOnlyWhenTooSmall() {
		BufferHolder holder = new BufferHolder(gl, new byte[] { 1, 2, 3 }, 3);
		assertArrayEquals(new byte[] { 1, 2, 3 }, read(holder.buffer));
		// Five bytes do not fit in the three-byte buffer, so a new five-byte buffer replaces it.
		holder.upload(new byte[] { 4, 5, 6, 7, 8 }, 5);
		Buffer grown = holder.buffer;
		assertArrayEquals(new byte[] { 4, 5, 6, 7, 8 }, read(grown));
		// One byte fits, so the same buffer is kept and only byte 0 is overwritten.
		holder.upload(new byte[] { 9 }, 1);
		assertSame(grown, holder.buffer);
		assertArrayEquals(new byte[] { 9, 5, 6, 7, 8 }, read(grown));
	}
}
