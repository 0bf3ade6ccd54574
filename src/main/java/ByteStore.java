/** A store for one array of bytes, read back whole or in part. */
abstract class ByteStore {

	/** Returns length bytes from offset (guard 14), or null for another guard. */
	abstract byte[] readBytes(int length, int offset, int guard);

	/** Keeps a copy of the bytes (guard 32 or more; a smaller guard keeps nothing). */
	abstract void writeBytes(byte[] bytes, byte guard);

	/**
	 * Returns every stored byte rather than a range.
	 */
	abstract byte[] readAll(byte guard);
}
