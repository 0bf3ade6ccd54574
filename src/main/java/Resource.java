/** A texture's metadata, as the RenderDevice hands it out (Engine sends it to the native toolkit). */
final class Resource {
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
}
