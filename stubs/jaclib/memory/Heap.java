package jaclib.memory;

/**
 * Small working replacement for the host's native memory library: hands out blocks of memory.
 */
public class Heap {

	/** A new zero-filled block of {@code size} bytes (direct memory always comes cleared). */
	public Buffer a(int size, boolean clear) {
		return new Buffer(size);
	}
}
