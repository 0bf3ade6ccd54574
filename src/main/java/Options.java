/** The client's options; PacketBase.saveOptions saves them. */
final class Options {
	static Options current = new Options();
	final SerializedState[] values = { new StateSerializer() };

	/** Writes each value in turn; the bytes are buffer[0 .. position). */
	final ByteReader toBuffer(int dummy) {
		// All values together must fit in the 256 bytes allocated here.
		ByteReader buffer = new ByteReader(new byte[256]);
		for (SerializedState value : values)
			value.writeState(buffer, false);
		return buffer;
	}
}
