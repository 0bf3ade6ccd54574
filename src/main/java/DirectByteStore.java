/*
 * Keeps bytes in a direct NIO buffer: writeBytes allocates a buffer exactly as long as the array
 * and copies it in, and both reads copy out from absolute positions. A write must come first,
 * since the buffer starts null.
 */
import java.nio.ByteBuffer;

final class DirectByteStore extends ByteStore {
	private ByteBuffer  buffer;

	/**
	 * Returns null unless guard is 14; otherwise length 4 at offset 10 copies bytes 10 to 13 and
	 * leaves the position at 14.
	 */
	final byte[] readBytes(int length, int offset, int guard) {
            try {
                if (guard != 14)
                    return null;
		byte[] bytes = new byte[length];
		buffer.position(offset);
		buffer.get(bytes, 0, length);
		return bytes;
            } catch (RuntimeException threw) {
                throw threw;
            }
	}

	final void writeBytes(byte[] bytes, byte guard) {
            try {
		if (guard < 32)
		    return;
		buffer = ByteBuffer.allocateDirect(bytes.length);
		buffer.position(0);
		buffer.put(bytes);
            } catch (RuntimeException threw) {
                throw threw;
            }
	}

	final byte[] readAll(byte guard) {
            try {
		byte[] bytes = new byte[buffer.capacity()];
		try {
		    if (guard <= 24)
			readBytes(109, 0, -111);
		} catch (RuntimeException runtimeexception) {
		    throw runtimeexception;
		}
		buffer.position(0);
		buffer.get(bytes);
		return bytes;
            } catch (RuntimeException threw) {
                throw threw;
            }
	}
}
