/** An overlay floor: its texture (-1 none) and its map colour and colour (HSL16, -1 none). */
final class FloorType {
	int textureId;
	int mapColour;
	int colour;

	FloorType(ByteReader in) {
		// Read in file order: a short, then two ints.
		textureId = in.readShort((byte) 0);
		mapColour = in.readInt(0);
		colour = in.readInt(0);
	}
}
