/*
 * Tests three texture operations that read statics the tests set first. PixelSampler turns a
 * three-byte colour into rows of 12-bit components and keeps the rows it builds. PitchTable fills
 * a row with one entry of RowLevels.levels, and ImageBlur blurs or scrolls a square pixel array
 * with wrap-around.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import org.junit.Test;

public class TextureOperationTest {
	private static int[] filled(int width, int value) {
		int[] row = new int[width];
		Arrays.fill(row, value);
		return row;
	}

	@Test
	public void constantColourGivesTwelveBitComponentRows() {
		TextureSize.width = 4;
		PixelSampler op = new PixelSampler();
		op.applyColor(0, new ByteReader(new byte[] { 0x12, 0x34, 0x56 }), false);
		int[][] rows = op.sampleColors(7, -128);
		// Each colour byte moves up four bits, so 0x12 becomes 0x120, and every row is
		// TextureSize.width long.
		assertArrayEquals(filled(4, 0x120), rows[0]);
		assertArrayEquals(filled(4, 0x340), rows[1]);
		assertArrayEquals(filled(4, 0x560), rows[2]);
	}

	@Test
	public void colourRowsAreKeptUntilTheWidthChanges() {
		TextureSize.width = 2;
		PixelSampler op = new PixelSampler();
		op.applyColor(0, new ByteReader(new byte[] { 0, 0, 1 }), false);
		int[][] first = op.sampleColors(0, -128);
		// another opcode reads nothing and keeps the colour
		ByteReader reader = new ByteReader(new byte[] { (byte) 0xff, 0, 0 });
		op.applyColor(1, reader, false);
		assertEquals(0, reader.position);
		op.applyColor(0, reader, false);
		// Row 0 was built before the new colour, so the same arrays come back, still holding third
		// component 0x01 as 0x10; row 1 is built now, from 0xff as 0xff0.
		assertSame(first, op.sampleColors(0, -128));
		assertArrayEquals(filled(2, 0x10), first[2]);
		assertArrayEquals(filled(2, 0xff0), op.sampleColors(1, -128)[0]);
		TextureSize.width = 3;
		// A new width drops the kept rows, so row 0 is rebuilt three pixels wide with the current
		// colour.
		assertArrayEquals(filled(3, 0xff0), op.sampleColors(0, -128)[0]);
	}

	@Test
	public void colourWithoutParameterDataIsWrapped() {
		try {
			new PixelSampler().applyColor(0, null, false);
			fail();
		} catch (ErrorWrapper e) {
			assertTrue(e.getCause() instanceof NullPointerException);
		}
	}

	@Test
	public void monochromeRowTakesItsRowLevel() {
		TextureSize.width = 5;
		RowLevels.levels = new int[] { 0, 1024, 4096 };
		PitchTable op = new PitchTable();
		// Row index i puts levels[i] in every pixel; index 3 is past the three entries, and its
		// out-of-bounds error comes wrapped in ErrorWrapper.
		assertArrayEquals(filled(5, 1024), op.render(1, 113736844));
		assertArrayEquals(filled(5, 4096), op.render(2, 113736844));
		try {
			op.render(3, 113736844);
			fail();
		} catch (ErrorWrapper e) {
			assertTrue(e.getCause() instanceof ArrayIndexOutOfBoundsException);
		}
	}

	/**
	 * Reference blur: each byte channel, alpha included, becomes the truncated mean of its 3x3
	 * neighbourhood, with indices wrapping, so the left neighbour of x = 0 is (0 - 1 + 4) % 4 = 3.
	 */
	private static int[] boxBlur(int[] src, int size) {
		int[] out = new int[src.length];
		for (int y = 0; y < size; y++)
			for (int x = 0; x < size; x++) {
				int[] sum = new int[4];
				for (int dy = -1; dy <= 1; dy++)
					for (int dx = -1; dx <= 1; dx++) {
						int px = src[(y + dy + size) % size * size + (x + dx + size) % size];
						for (int c = 0; c < 4; c++)
							sum[c] += px >>> 8 * c & 0xff;
					}
				for (int c = 0; c < 4; c++)
					out[y * size + x] |= sum[c] / 9 << 8 * c;
			}
		return out;
	}

	@Test
	public void blurAveragesEachPixelWithItsWrappedNeighbours() {
		int[] src = new int[16];
		for (int i = 0; i < src.length; i++)
			src[i] = 0xff000000 | i * 15 << 16 | (i * 37 & 0xff) << 8 | (i % 5) * 60;
		int[] expected = boxBlur(src, 4);
		assertArrayEquals(expected, new ImageBlur(4, 4, src.clone(), true).getPixels());
		assertArrayEquals(src, new ImageBlur(4, 4, src.clone(), false).getPixels());
	}

	@Test
	public void shiftScrollsWithWrapAround() {
		int[] src = new int[16];
		for (int i = 0; i < src.length; i++)
			src[i] = i;
		ImageBlur image = new ImageBlur(4, 4, src.clone(), false);
		image.shift(1, 2);
		// Each pixel takes the old value one column right and two rows down, wrapping: index 0
		// gets row 2, column 1, which is 9.
		assertArrayEquals(new int[] { 9, 10, 11, 8, 13, 14, 15, 12, 1, 2, 3, 0, 5, 6, 7, 4 }, image.getPixels());
		image.shift(0, 0);
		image.shift(-1, -2);
		assertArrayEquals(src, image.getPixels());
	}
}
