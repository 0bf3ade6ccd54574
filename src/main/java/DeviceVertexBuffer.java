import jaclib.memory.Buffer;
import jaclib.memory.Source;
import jagdx.IDirect3DVertexBuffer;
import jagdx.uo;

/** A Direct3D vertex buffer of vertices of one size (the stride), written through a lock. */
final class DeviceVertexBuffer implements NativeBufferChannel {
	private final GraphicsDevice device;
	IDirect3DVertexBuffer buffer;
	int stride;

	DeviceVertexBuffer(GraphicsDevice device) {
		this.device = device;
	}

	/** Makes room for {@code length} bytes of vertices of {@code stride} bytes. */
	public final boolean allocate(byte unused, int stride, int length) {
		this.stride = stride;
		// Returns false when the device gives back no buffer.
		buffer = device.d3dDevice.CreateVertexBuffer(length, 8, 0, 1);
		return buffer != null;
	}

	/**
	 * This drops only the reference; the Direct3D buffer is not released here.
	 */
	public final void reset(byte unused) {
		buffer = null;
	}

	/** Copies {@code length} bytes of a block of memory to {@code offset}. */
	public final boolean transfer(byte unused, int offset, Source source, int length) {
		// The bytes pass through a temporary array, and the lock is taken without discard, so the
		// rest of the buffer keeps its contents.
		byte[] bytes = new byte[length];
		((Buffer) source).get(0, bytes, 0, length);
		lock(false, (byte) 0).a(bytes, 0, offset, length);
		return unlock((byte) 0);
	}

	/** The memory to write; discard says the old contents may go. */
	public final Buffer lock(boolean discard, byte unused) {
		// With discard set, the device may hand back fresh memory in place of the old contents.
		return buffer.Lock(discard ? 0x2000 : 0);
	}

	public final boolean unlock(byte unused) {
		return uo.a(buffer.Unlock(), true);
	}

	/** The byte offset of vertex {@code index}. */
	public final int mapIndex(int index) {
		// Vertex 3 with a stride of 24 starts at byte 72.
		return index * stride;
	}
}
