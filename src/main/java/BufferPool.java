/** ByteArrayHolder's shared pool; the files only create it. */
final class BufferPool {
	BufferPool(int first, int count) {
	}
}
