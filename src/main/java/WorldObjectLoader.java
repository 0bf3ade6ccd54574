/** Decodes a map area definition: the fields of WorldObject in order (see README, "The cache folder"). */
final class WorldObjectLoader {
	static WorldObject load(int dummy, int group, Archive archive, int file) {
		ByteReader in = new ByteReader(archive.getFile(dummy, group, file));
		WorldObject area = new WorldObject();
		// The file id becomes the area's key.
		area.key = file;
		area.fileName = readString(in);
		// Any byte other than 1 leaves the area hidden.
		area.enabled = in.readUnsignedByte(0) == 1;
		area.backgroundColour = in.readInt(0);
		// The count is one unsigned byte, so an area has 0 to 255 rectangles; each value is an
		// unsigned short, so coordinates run from 0 to 65535 and are never negative.
		area.regions = new int[in.readUnsignedByte(0)][7];
		for (int[] r : area.regions) {
			for (int i = 0; i < 7; i++)
				r[i] = in.readUnsignedShort(0);
		}
		return area;
	}

	/** A string: u8 length, then that many ISO-8859-1 bytes. */
	static String readString(ByteReader in) {
		// The length is one byte, so a string holds at most 255 characters. ISO-8859-1 maps every
		// byte to one character, so any byte sequence decodes.
		byte[] bytes = new byte[in.readUnsignedByte(0)];
		in.readBytes(bytes.length, 0, 0, bytes);
		return new String(bytes, java.nio.charset.StandardCharsets.ISO_8859_1);
	}
}
