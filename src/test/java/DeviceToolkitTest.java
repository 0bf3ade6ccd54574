import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class DeviceToolkitTest {

	@Test
	public void byteStoreKeepsBytesOffTheHeapAndReadsThemBack() {
		DirectByteStore store = new DirectByteStore();
		byte[] bytes = { 1, 2, 3, 4, 5 };
		store.writeBytes(bytes, (byte) 40);
		bytes[0] = 9;
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5 }, store.readAll((byte) 40));
		assertArrayEquals(new byte[] { 2, 3 }, store.readBytes(2, 1, 14));
		assertNull(store.readBytes(2, 1, 13));
		// a guard under 32 keeps nothing: the earlier bytes stay
		store.writeBytes(new byte[] { 7 }, (byte) 31);
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5 }, store.readAll((byte) 0));
	}

	@Test
	public void vertexLayoutNumbersOffsetsPerStreamAndTextureSetsAcrossStreams() {
		GraphicsDevice device = new GraphicsDevice(null);
		dxVertexLayout layout = new dxVertexLayout(device, new VertexStream[] {
				new VertexStream(VertexElementType.POSITION, VertexElementType.COLOR, VertexElementType.TEXCOORD_2D),
				new VertexStream(VertexElementType.NORMAL, VertexElementType.TEXCOORD_1D, VertexElementType.TEXCOORD_3D,
						VertexElementType.TEXCOORD_4D) });
		assertArrayEquals(new int[][] { { 0, 2, 0, 0, 0, 0 }, { 0, 4, 0, 10, 0, 12 }, { 0, 1, 0, 5, 0, 16 },
				{ 1, 2, 0, 3, 0, 0 }, { 1, 0, 0, 5, 1, 12 }, { 1, 2, 0, 5, 2, 16 }, { 1, 3, 0, 5, 3, 28 },
				{ 255, 17, 0, 0, 0, 0 } }, layout.vertexDecl.elements);
	}
}
