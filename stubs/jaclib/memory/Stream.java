package jaclib.memory;

import java.nio.ByteOrder;

/**
 * Small working replacement for the host's native memory library: writes floats one after another
 * into a {@link Buffer}, from its start.
 */
public class Stream {
	private final Buffer buffer;
	private int position;

	public Stream(Buffer buffer) {
		this.buffer = buffer;
	}

	/** True when the machine is little-endian, the order {@link #b(float)} writes. */
	public static boolean b() {
		return ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN;
	}

	/** Writes a float little-endian. */
	public void b(float value) {
		buffer.memory.putInt(position, Integer.reverseBytes(Float.floatToRawIntBits(value)));
		position += 4;
	}

	/** Writes a float big-endian. */
	public void a(float value) {
		buffer.memory.putFloat(position, value);
		position += 4;
	}

	/** Ends the stream; writes went straight to the buffer, so nothing is left to flush. */
	public void a() {
		position = 0;
	}
}
