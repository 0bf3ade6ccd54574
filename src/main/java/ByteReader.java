/**
 * Reads and writes big-endian values in a byte array at one cursor, position, which every call
 * moves past the bytes it touches; reads and writes share that cursor, so their order matters.
 * Wider values are built from readUnsignedShort and readUnsignedByte, and only the array's own
 * bounds are checked.
 */
final class ByteReader {
	byte[] data;
	int position;

	ByteReader(byte[] data) {
		this.data = data;
	}

	final int readUnsignedByte(int dummy) {
		return data[position++] & 0xff;
	}

	final byte readByte(int dummy) {
		return data[position++];
	}

	final int readUnsignedShort(int dummy) {
		position += 2;
		return (data[position - 2] & 0xff) << 8 | data[position - 1] & 0xff;
	}

	final int readShort(byte dummy) {
		return (short) readUnsignedShort(dummy);
	}

	/**
	 * Three bytes, high first: 01 02 03 gives 0x010203.
	 */
	final int readMedium(int dummy) {
		return readUnsignedShort(dummy) << 8 | readUnsignedByte(dummy);
	}

	final int readInt(int dummy) {
		return readUnsignedShort(dummy) << 16 | readUnsignedShort(dummy);
	}

	/**
	 * Seven bits per byte, with the high bit set on every byte but the last: 0x81 0x00 gives 128.
	 */
	final int readVarint(byte dummy) {
		int value = 0;
		int b;
		do {
			b = readUnsignedByte(dummy);
			value = value << 7 | b & 0x7f;
		} while (b >= 0x80);
		return value;
	}

	/**
	 * A first byte under 128 is read alone, less 64 (0x40 gives 0); otherwise two bytes are read,
	 * less 0xc000.
	 */
	final int readSmart(byte dummy) {
		if ((data[position] & 0xff) < 128)
			return readUnsignedByte(dummy) - 64;
		return readUnsignedShort(dummy) - 0xc000;
	}

	/**
	 * Pairs with putLength: 300 is written as 0x81 0x2c and reads back as 0x812c - 0x8000 = 300.
	 */
	final int readLength(int dummy) {
		if ((data[position] & 0xff) < 128)
			return readUnsignedByte(dummy);
		return readUnsignedShort(dummy) - 0x8000;
	}

	final int readCount(int dummy) {
		return readUnsignedShort(dummy);
	}

	final int readCoordinate(byte dummy) {
		return readUnsignedShort(dummy);
	}

	final int readValue(int dummy) {
		return readInt(dummy);
	}

	final void readBytes(int length, int dummy, int offset, byte[] dst) {
		System.arraycopy(data, position, dst, offset, length);
		position += length;
	}

	final void writeByte(int dummy, int value) {
		data[position++] = (byte) value;
	}

	final void writeShort(byte dummy, int value) {
		writeByte(dummy, value >> 8);
		writeByte(dummy, value);
	}

	final void writeInt(int value, int dummy) {
		writeShort((byte) 0, value >> 16);
		writeShort((byte) 0, value);
	}

	final void writeValue(int dummy, int value) {
		writeInt(value, dummy);
	}

	/**
	 * The inverse of readVarint: 128 is written as 0x81 0x00.
	 */
	final void writeVarInt(int value, int dummy) {
		for (int shift = 28; shift > 0; shift -= 7) {
			if ((value >>> shift) != 0)
				writeByte(dummy, value >>> shift | 0x80);
		}
		writeByte(dummy, value & 0x7f);
	}

	/**
	 * Fills the four bytes just before the last length bytes written, so the caller must reserve
	 * them before writing the payload.
	 */
	final void writeLength(int length, int dummy) {
		data[position - length - 4] = (byte) (length >> 24);
		data[position - length - 3] = (byte) (length >> 16);
		data[position - length - 2] = (byte) (length >> 8);
		data[position - length - 1] = (byte) length;
	}

	final void putLength(int dummy, int length) {
		if (length < 128)
			writeByte(dummy, length);
		else
			writeShort((byte) 0, length + 0x8000);
	}
}
