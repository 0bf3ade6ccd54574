/**
 * Wraps a native glyph renderer. The constructor copies each glyph's pixel indices, offsets and
 * sizes into parallel arrays and passes them to the native S initializer. renderGlyph forwards its
 * arguments unchanged to native PA. finalize releases the native object when nativeid is nonzero.
 */
final class NativeSampleVoice extends TextureBase implements Renderable
{
	long nativeid;

	public final native void w(boolean enabled);

	private final native void PA(char character, int x, int y, int color, boolean shadow, RenderTarget target, int targetX, int targetY);

	protected final void finalize() {
		// A zero nativeid means no native object is attached, so there is nothing to release.
		if(this.nativeid != 0L) {
			NativeRuntime.release(this, 0);
		}

	}

	NativeSampleVoice(Engine engine, NativeSurface context, FontMetrics metrics, GlyphData[] glyphs, RenderNode[] nodes) {
		super(engine, metrics);
		// Each array is indexed in the same order as glyphs, so entry i on the native side
		// describes glyph i.
		byte[][] pixelData = new byte[glyphs.length][];
		int[] offsetsX = new int[glyphs.length];
		int[] offsetsY = new int[glyphs.length];
		int[] widths = new int[glyphs.length];
		int[] heights = new int[glyphs.length];

		for(int index = 0; index < glyphs.length; ++index) {
			pixelData[index] = glyphs[index].pixelIndices;
			offsetsX[index] = glyphs[index].offsetX;
			offsetsY[index] = glyphs[index].offsetY;
			widths[index] = glyphs[index].width;
			heights[index] = glyphs[index].height;
		}

		// Only the first glyph's palette is passed, so all glyphs share it; an empty glyphs array
		// throws ArrayIndexOutOfBoundsException here.
		this.S(engine, context, pixelData, glyphs[0].palette, offsetsX, offsetsY, widths, heights);
	}

	final void renderGlyph(char character, int x, int y, int color, boolean shadow, RenderTarget target, int targetX, int targetY) {
		this.PA(character, x, y, color, shadow, target, targetX, targetY);
	}

	final native void fa(char character, int x, int y, int color, boolean shadow);

	private final native void S(Engine engine, NativeSurface context, byte[][] pixelData, int[] palette, int[] offsetsX, int[] offsetsY, int[] widths, int[] heights);
}
