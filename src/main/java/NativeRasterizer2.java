/**
 * Wraps a native glyph renderer: the constructor unpacks each GlyphData into parallel arrays of
 * pixel indices, widths, heights and x and y offsets, indexed like glyphs, and passes them with
 * engine and context to JA. renderGlyph forwards its arguments to NA unchanged, and finalize calls
 * NativeRuntime.release only when nativeid is nonzero.
 */
final class NativeRasterizer2 extends TextureBase implements Renderable {

    long nativeid;

    public final native void w(boolean flag);

    private final native void NA(char c, int x, int y, int colour, boolean flag, RenderTarget target, int offsetX, int offsetY);

    private final native void JA(Engine engine, NativeSurface nativegraphics, byte[][] glyphPixels, int[] widths, int[] heights, int[] offsetsX, int[] offsetsY);

    final native void fa(char c, int x, int y, int colour, boolean flag);

    NativeRasterizer2(Engine engine, NativeSurface context, FontMetrics metrics, GlyphData[] glyphs,
            RenderNode[] colours) {
        super(engine, metrics);
        byte[][] glyphPixels = new byte[glyphs.length][];
        int[] widths = new int[glyphs.length];
        int[] heights = new int[glyphs.length];
        int[] offsetsX = new int[glyphs.length];
        int[] offsetsY = new int[glyphs.length];
        // A null entry in glyphs throws NullPointerException here, before any native call.
        for (int i = 0; i < glyphs.length; i++) {
            glyphPixels[i] = glyphs[i].pixelIndices;
            widths[i] = glyphs[i].width;
            heights[i] = glyphs[i].height;
            offsetsX[i] = glyphs[i].offsetX;
            offsetsY[i] = glyphs[i].offsetY;
        }
        JA(engine, context, glyphPixels, widths, heights, offsetsX, offsetsY);
    }

    final void renderGlyph(char c, int x, int y, int colour, boolean flag, RenderTarget target, int offsetX, int offsetY) {
        NA(c, x, y, colour, flag, target, offsetX, offsetY);
    }

    protected final void finalize() {
        if (nativeid != 0L) {
            NativeRuntime.release(this, 0);
        }
    }
}
