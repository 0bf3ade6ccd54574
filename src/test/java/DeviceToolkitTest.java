/*
 * Drives GraphicsDevice with a null canvas and reads back what it asked of IDirect3DDevice. While
 * IDirect3DDevice.calls is a list, each call is recorded there as an Object[] of its name and
 * arguments, and the texture and buffer objects expose their memory. rowAlignment and
 * sliceAlignment set the pitches the device reports; stop() ends recording and puts both back to 1
 * after each test. The tests cover font glyphs, masks, tinted sprites, volume textures, a direct
 * byte store and vertex layouts.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import jaclib.memory.Buffer;
import jagdx.IDirect3DDevice;
import jagdx.IDirect3DTexture;
import jagdx.IDirect3DVertexBuffer;
import jagdx.IDirect3DVolumeTexture;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Test;

public class DeviceToolkitTest {
	@After
	public void stop() {
		IDirect3DDevice.calls = null;
		IDirect3DDevice.rowAlignment = IDirect3DDevice.sliceAlignment = 1;
	}

	/** The calls of that name made so far, as lists of their arguments. */
	private static List<List<Object>> calls(String name) {
		// Drops the name from each recorded call, so index 0 of a result is the first argument.
		List<List<Object>> found = new ArrayList<List<Object>>();
		for (Object[] call : IDirect3DDevice.calls) {
			if (call[0].equals(name)) {
				found.add(Arrays.asList(call).subList(1, call.length));
			}
		}
		return found;
	}

	@Test
	public void fontPacksGlyphsIntoATextureAndAQuadEachThenDrawsOne() {
		GraphicsDevice device = new GraphicsDevice(null, 64, 64);
		TextureBase text = device.createFont(new FontMetrics(), OpenGLToolkitTest.font(), true);
		// Recording starts after the font is created, so only the calls of one glyph draw are
		// seen.
		IDirect3DDevice.calls = new ArrayList<Object[]>();
		text.fa('A', 10, 20, 0x80ff0000, false);
		byte[] atlas = ((IDirect3DTexture) calls("SetTexture").get(0).get(1)).memory;
		// The atlas is 48 texels wide and 'A' starts at texel (3, 12), so a is its first texel;
		// the six bytes are its 2x3 coverage, row by row.
		int a = 12 * 48 + 3;
		assertArrayEquals(new byte[] { 0, -1, -1, 0, -1, -1 }, new byte[] { atlas[a], atlas[a + 1], atlas[a + 48],
				atlas[a + 49], atlas[a + 96], atlas[a + 97] });
		List<Object> stream = calls("SetStreamSource").get(0);
		assertEquals(20, stream.get(3));
		Buffer vertices = ((IDirect3DVertexBuffer) stream.get(1)).Lock(0);
		// 256 glyphs of 80 bytes each: four corners of five 4-byte floats, which also gives the
		// stride of 20; 'A' starts at byte 65 * 80 = 5200.
		assertEquals(20480, vertices.getSize());
		byte[] quad = new byte[80];
		vertices.get('A' * 80, quad, 0, 80);
		float[] floats = new float[20];
		ByteBuffer.wrap(quad).order(ByteOrder.nativeOrder()).asFloatBuffer().get(floats);
		// x, y, z, u, v of the four corners: 'A' is 2x3 at (1, 2) in cell (1, 4) of a 48-texel texture
		assertArrayEquals(new float[] { 1, 2, 0, 3 / 48f, 12 / 48f, 1, 5, 0, 3 / 48f, 15 / 48f, 3, 5, 0, 5 / 48f,
				15 / 48f, 3, 2, 0, 5 / 48f, 12 / 48f }, floats, 1e-6f);
		// Two primitives from vertex 'A' * 4 = 260, the glyph's own quad.
		assertEquals(Arrays.asList(Arrays.asList(6, 'A' * 4, 2)), calls("DrawPrimitive"));
		assertEquals(256, calls("SetTransform").get(1).get(0));
		float[] world = (float[]) calls("SetTransform").get(1).get(1);
		// Elements 12 to 14 of the second transform carry the draw position (10, 20, 0).
		assertArrayEquals(new float[] { 10, 20, 0 }, Arrays.copyOfRange(world, 12, 15), 0);
		// the constant colour tints the coverage; the stage input is restored afterwards
		assertEquals(Arrays.asList(Arrays.asList(0, 1, 4), Arrays.asList(0, 4, 2), Arrays.asList(0, 3, 6),
				Arrays.asList(0, 32, 0x80ff0000), Arrays.asList(0, 3, 1)), calls("SetTextureStageState"));
	}

	@Test
	public void maskedGlyphMultipliesByTheMaskPlacedAtItsOffset() {
		GraphicsDevice device = new GraphicsDevice(null, 64, 64);
		TextureBase text = device.createFont(new FontMetrics(), OpenGLToolkitTest.font(), false);
		RenderTarget mask = device.createMask(4, 2, new int[] { 1, 0 }, new int[] { 2, 3 });
		IDirect3DDevice.calls = new ArrayList<Object[]>();
		text.renderGlyph('A', 10, 20, -1, false, mask, 5, 6);
		IDirect3DTexture maskTexture = (IDirect3DTexture) calls("SetTexture").get(0).get(1);
		// The mask is 4x2 with each row given as start and length: row 0 covers texels 1 and 2,
		// and row 1 covers texels 0 to 2.
		assertArrayEquals(new byte[] { 0, -1, -1, 0, -1, -1, -1, 0 }, maskTexture.memory);
		// The mask transform scales by 1/4 and 1/2, the mask's size, and shifts by -5/4 and -6/2,
		// so the offset (5, 6) lands on the mask's origin.
		assertArrayEquals(new float[] { 0.25f, 0, 0, 0, 0, 0.5f, 0, 0, 0, 0, 1, 0, -1.25f, -3, 0, 1 },
				(float[]) calls("SetTransform").get(0).get(1), 0);
		assertEquals(Arrays.asList(Arrays.asList(6, 'A' * 4, 2)), calls("DrawPrimitive"));
		// The third texture call clears stage 1 after the draw.
		assertEquals(Arrays.asList(1, null), calls("SetTexture").get(2));
	}

	@Test
	public void spriteTintedByAColourIsAddedWithTheColourInItsVertices() {
		GraphicsDevice device = new GraphicsDevice(null, 64, 64);
		RenderNode sprite = device.createFromDescriptor(OpenGLToolkitTest.font()['A'], true);
		IDirect3DDevice.calls = new ArrayList<Object[]>();
		sprite.drawRectangle(10, 20, 0, 0x80402010, 2);
		// The colour is placed in the float vertex array by its bits, not converted to a number.
		float c = Float.intBitsToFloat(0x80402010);
		// The corners are the glyph's 2x3 box at (1, 2) moved by (10, 20), with texture
		// coordinates from 0 to 1.
		assertArrayEquals(new float[] { 11, 22, 0, c, 0, 0, 11, 25, 0, c, 0, 1, 13, 25, 0, c, 1, 1, 13, 22, 0, c, 1, 0 },
				(float[]) calls("DrawPrimitiveUP").get(0).get(2), 0);
		assertEquals(Arrays.asList(Arrays.asList(0, 1, 4), Arrays.asList(0, 4, 4), Arrays.asList(0, 1, 4),
				Arrays.asList(0, 4, 4)), calls("SetTextureStageState"));
		// One render state is set to 2 for the draw and back to 6 afterwards.
		assertEquals(Arrays.asList(Arrays.asList(20, 2), Arrays.asList(20, 6)), calls("SetRenderState"));
	}

	private static byte[] volume(int rowAlignment, int sliceAlignment) {
		IDirect3DDevice.rowAlignment = rowAlignment;
		IDirect3DDevice.sliceAlignment = sliceAlignment;
		// Twelve texels numbered 1 to 12 form a 2x3x2 volume, with rows of 2 bytes and slices of
		// 6. Rows aligned to 4 pad each row with 2 zeros, 24 bytes in all; slices aligned to 8 pad
		// each slice with 2 zeros, 16 bytes in all.
		byte[] texels = new byte[12];
		for (int i = 0; i < 12; i++) {
			texels[i] = (byte) (i + 1);
		}
		VolumeTexture texture = new VolumeTexture(new GraphicsDevice(null, 8, 8), new MemoryPool(), 2, 3, 2, texels);
		assertNull(texture.getTexture(-53));
		return ((IDirect3DVolumeTexture) texture.getTexture(-54)).memory;
	}

	@Test
	public void volumeTextureCopiesAfterTheRowAndSlicePitchesTheDeviceReports() {
		// packed: one copy
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 }, volume(1, 1));
		// padded slices: a copy per slice
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6, 0, 0, 7, 8, 9, 10, 11, 12, 0, 0 }, volume(1, 8));
		// padded rows: a copy per row
		assertArrayEquals(new byte[] { 1, 2, 0, 0, 3, 4, 0, 0, 5, 6, 0, 0, 7, 8, 0, 0, 9, 10, 0, 0, 11, 12, 0, 0 },
				volume(4, 1));
	}

	@Test
	public void byteStoreKeepsBytesOffTheHeapAndReadsThemBack() {
		DirectByteStore store = new DirectByteStore();
		byte[] bytes = { 1, 2, 3, 4, 5 };
		store.writeBytes(bytes, (byte) 40);
		// Changing the source array after the write does not change what the store returns.
		bytes[0] = 9;
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5 }, store.readAll((byte) 40));
		// readBytes(2, 1, 14) gives 2 bytes from index 1; with 13 as its last argument it gives
		// null.
		assertArrayEquals(new byte[] { 2, 3 }, store.readBytes(2, 1, 14));
		assertNull(store.readBytes(2, 1, 13));
		// a guard under 32 keeps nothing: the earlier bytes stay
		store.writeBytes(new byte[] { 7 }, (byte) 31);
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5 }, store.readAll((byte) 0));
	}

	@Test
	public void vertexLayoutNumbersOffsetsPerStreamAndTextureSetsAcrossStreams() {
		GraphicsDevice device = new GraphicsDevice(null, 8, 8);
		dxVertexLayout layout = new dxVertexLayout(device, new VertexStream[] {
				new VertexStream(VertexElementType.POSITION, VertexElementType.COLOR, VertexElementType.TEXCOORD_2D),
				new VertexStream(VertexElementType.NORMAL, VertexElementType.TEXCOORD_1D, VertexElementType.TEXCOORD_3D,
						VertexElementType.TEXCOORD_4D) });
		// Each row ends with its byte offset, which restarts at 0 for every stream and grows by
		// the element's size: 12 for position and normal, 4 for colour and a 1-D coordinate, 12
		// for a 3-D one. The fifth value numbers texture coordinates across streams, 0, then 1, 2
		// and 3. A row starting with 255 closes the list.
		assertArrayEquals(new int[][] { { 0, 2, 0, 0, 0, 0 }, { 0, 4, 0, 10, 0, 12 }, { 0, 1, 0, 5, 0, 16 },
				{ 1, 2, 0, 3, 0, 0 }, { 1, 0, 0, 5, 1, 12 }, { 1, 2, 0, 5, 2, 16 }, { 1, 3, 0, 5, 3, 28 },
				{ 255, 17, 0, 0, 0, 0 } }, layout.vertexDecl.elements);
	}
}
