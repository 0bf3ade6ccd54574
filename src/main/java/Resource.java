/**
 * A texture's metadata: whether it is transparent and its average colour (HSL16); the rest is what
 * Engine sends to the native toolkit. Read in the order declared, big-endian (boolean u8).
 */
final class Resource {
	boolean transparent;
	int averageColour;
	int type;
	short color;
	byte scaleX;
	byte scaleY;
	int alpha;
	boolean repeat;
	byte speedU;
	byte speedV;
	byte blendMode;
	byte effect;
	boolean opaque;
	boolean smooth;
	boolean mipmapped;
	boolean clampU;
	boolean clampV;
	byte effectParam;
	boolean lit;
	boolean animated;
	int combineMode;

	/**
	 * Fields are read strictly in declaration order, so inserting or reordering one shifts every
	 * later field. A flag is true only for a byte of exactly 1; any other value reads as false.
	 */
	Resource(ByteReader in) {
		transparent = in.readUnsignedByte(0) == 1;
		averageColour = in.readUnsignedShort(0);
		type = in.readInt(0);
		color = (short) in.readShort((byte) 0);
		scaleX = in.readByte(0);
		scaleY = in.readByte(0);
		alpha = in.readInt(0);
		repeat = in.readUnsignedByte(0) == 1;
		speedU = in.readByte(0);
		speedV = in.readByte(0);
		blendMode = in.readByte(0);
		effect = in.readByte(0);
		opaque = in.readUnsignedByte(0) == 1;
		smooth = in.readUnsignedByte(0) == 1;
		mipmapped = in.readUnsignedByte(0) == 1;
		clampU = in.readUnsignedByte(0) == 1;
		clampV = in.readUnsignedByte(0) == 1;
		effectParam = in.readByte(0);
		lit = in.readUnsignedByte(0) == 1;
		animated = in.readUnsignedByte(0) == 1;
		combineMode = in.readInt(0);
	}
}
