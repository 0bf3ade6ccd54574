/**
 * A texture's metadata: whether it is transparent and its average colour (HSL16); the rest is what
 * Engine sends to the native toolkit.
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

	Resource(ByteReader in) {
		transparent = in.readUnsignedByte(0) == 1;
		averageColour = in.readUnsignedShort(0);
	}
}
