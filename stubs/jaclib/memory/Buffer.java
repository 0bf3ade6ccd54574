package jaclib.memory;

import java.nio.ByteBuffer;

/**
 * Small working replacement for the host's native memory library: a block of memory off the Java
 * heap, here a direct {@link ByteBuffer}.
 */
public class Buffer implements Source {
	final ByteBuffer memory;

	public Buffer(int size) {
		memory = ByteBuffer.allocateDirect(size);
	}

	public int getSize() {
		return memory.capacity();
	}

	/** Copies {@code length} bytes of {@code src} from {@code srcOffset} to {@code dstOffset}. */
	public void a(byte[] src, int srcOffset, int dstOffset, int length) {
		memory.put(dstOffset, src, srcOffset, length);
	}

	/** Reads {@code length} bytes from {@code offset} into {@code dst} at {@code dstOffset}. */
	public void get(int offset, byte[] dst, int dstOffset, int length) {
		memory.get(offset, dst, dstOffset, length);
	}
}
