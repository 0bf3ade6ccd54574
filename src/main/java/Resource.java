/** A texture's metadata: whether it is transparent and its average colour (HSL16). */
final class Resource {
	boolean transparent;
	int averageColour;

	Resource(ByteReader in) {
		transparent = in.readUnsignedByte(0) == 1;
		averageColour = in.readUnsignedShort(0);
	}
}
