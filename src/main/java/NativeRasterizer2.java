final class NativeRasterizer2 extends TextureBase implements Renderable {

    long nativeid;

    public final native void w(boolean flag);

    private final native void NA(char c, int x, int y, int colour, boolean flag, RenderTarget target, int offsetX, int offsetY);

    private final native void JA(Engine engine, NativeSurface nativegraphics, byte[][] glyphPixels, int[] widths, int[] heights, int[] offsetsX, int[] offsetsY);

    final native void fa(char c, int x, int y, int colour, boolean flag);

    NativeRasterizer2(Engine engine, NativeSurface nativegraphics, FontMetrics fontmetrics, GlyphData[] modicons,
            RenderNode[] colours) {
        super(engine, fontmetrics);
        byte[][] glyphPixels = new byte[modicons.length][];
        int[] widths = new int[modicons.length];
        int[] heights = new int[modicons.length];
        int[] offsetsX = new int[modicons.length];
        int[] offsetsY = new int[modicons.length];
        for (int i = 0; i < modicons.length; i++) {
            glyphPixels[i] = modicons[i].pixelIndices;
            widths[i] = modicons[i].width;
            heights[i] = modicons[i].height;
            offsetsX[i] = modicons[i].offsetX;
            offsetsY[i] = modicons[i].offsetY;
        }
        JA(engine, nativegraphics, glyphPixels, widths, heights, offsetsX, offsetsY);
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
