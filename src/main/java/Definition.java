/** A definition record of the cache. No caller reads its fields, so it keeps the record's bytes. */
final class Definition {
	byte[] data;

	final void decode(ByteReader in, boolean keep) {
		// Stores in.data whole, whatever the position, and reads nothing from it.
		data = in.data;
	}
}
