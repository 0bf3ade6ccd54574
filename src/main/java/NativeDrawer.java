/**
 * Java face of a native image object. Each constructor calls a different native initializer: blank
 * size, ARGB pixel array, palette with index and alpha bytes, or a region taken from the toolkit.
 * Each public operation forwards its arguments with nativeid to one private native. nativeid is
 * only read in this class, never assigned, and finalize passes the object to NativeRuntime.release
 * when it is non-zero.
 */
final class NativeDrawer extends RenderNode implements Renderable {

    long nativeid;

    private final native void P(long id, int x, int y, int width, int height, int mode, int color, int blend);

    private final native void YA(long id, int x, int y, int width, int height, int mode, int color);

    private final native void N(long id, int x, int y, int color);

    private final native void R(long id, boolean enabled);

    private final native void W(long id, int x, int y, int mode, int color, int blend);

    private final native void UA(long id, float x1, float y1, float x2, float y2, float x3, float y3, int mode, long sourceId, int sourceX, int sourceY);

    private final native void A(long id, int x, int y, int width, int height);

    /**
     * A zero nativeid means there is no native handle, so release is skipped.
     */
    protected final void finalize() {
        if (0L != nativeid) {
            NativeRuntime.release(this, 0);
        }
    }

    final void drawTiled(int x, int y, int width, int height, int mode, int color, int blend) {
        P(nativeid, x, y, width, height, mode, color, blend);
    }

    private final native int wa(long id);

    final void drawTexturedQuad(float x1, float y1, float x2, float y2, float x3, float y3, int mode, int color, int blend, int alpha) {
        b(nativeid, x1, y1, x2, y2, x3, y3, mode, color, blend, alpha);
    }

    final void getInsets(int[] insets) {
        CA(nativeid, insets);
    }

    private final native void h(Engine toolkit, int x, int y, int width, int height, boolean alpha);

    /**
     * Width, height and both origin getters ask the native side (M, JA, I, wa) on every call;
     * nothing is cached in Java.
     */
    final int getWidth() {
        return M(nativeid);
    }

    final int getHeight() {
        return JA(nativeid);
    }

    private final native void ma(Engine toolkit, int[] palette, byte[] indices, byte[] alphas, int offset, int scanWidth, int width, int height);

    /**
     * Public, unlike the other wrappers; it forwards the flag to the native R.
     */
    public final void w(boolean enabled) {
        R(nativeid, enabled);
    }

    final void drawRectangle(int x, int y, int mode, int color, int blend) {
        W(nativeid, x, y, mode, color, blend);
    }

    private final native void b(long id, float x1, float y1, float x2, float y2, float x3, float y3, int mode, int color, int blend, int alpha);

    final void drawImageRegion(float x1, float y1, float x2, float y2, float x3, float y3, int mode, RenderTarget source, int sourceX, int sourceY) {
        // The source must be a NativeSynthVoice, whose nativeid goes to UA alongside this
        // object's; any other RenderTarget throws ClassCastException.
        UA(nativeid, x1, y1, x2, y2, x3, y3, mode, ((NativeSynthVoice) source).nativeid, sourceX, sourceY);
    }

    final int getOriginX() {
        return I(nativeid);
    }

    private final native int JA(long id);

    private final native int I(long id);

    final void drawPolygon(int x, int y, int width, int height, int mode, int color) {
        YA(nativeid, x, y, width, height, mode, color);
    }

    private final native void V(long id, int x, int y, long sourceId, int sourceX, int sourceY);

    final void setInsets(int left, int top, int right, int bottom) {
        A(nativeid, left, top, right, bottom);
    }

    private final native void RA(long id, int x, int y, int width, int height, int sourceX, int sourceY, int mode, int color);

    /**
     * The constructors store nothing in Java fields; each hands its arguments, including the
     * toolkit rather than an id, to its own native initializer.
     */
    NativeDrawer(Engine toolkit, int width, int height) {
        EA(toolkit, width, height);
    }

    NativeDrawer(Engine toolkit, int[] pixels, int offset, int scanWidth, int width, int height, boolean alpha) {
        ua(toolkit, pixels, offset, scanWidth, width, height, alpha);
    }

    private final native void CA(long id, int[] pixels);

    final int getOriginY() {
        return wa(nativeid);
    }

    final void drawQuad(int x, int y, int width, int height, int sourceX, int sourceY, int mode, int color) {
        RA(nativeid, x, y, width, height, sourceX, sourceY, mode, color);
    }

    /**
     * Palette variant: the palette, index bytes and alpha bytes all go to the native ma.
     */
    NativeDrawer(Engine toolkit, int[] palette, byte[] indices, byte[] alphas, int offset, int scanWidth, int width, int height) {
        ma(toolkit, palette, indices, alphas, offset, scanWidth, width, height);
    }

    final void drawHLine(int x, int y, int color) {
        N(nativeid, x, y, color);
    }

    private final native void EA(Engine toolkit, int width, int height);

    NativeDrawer(Engine toolkit, int x, int y, int width, int height, boolean alpha) {
        h(toolkit, x, y, width, height, alpha);
    }

    private final native int M(long id);

    final void drawSprite(int x, int y, RenderTarget source, int sourceX, int sourceY) {
        // Same cast as drawImageRegion, so a source of another class fails here too.
        V(nativeid, x, y, ((NativeSynthVoice) source).nativeid, sourceX, sourceY);
    }

    private final native void ua(Engine toolkit, int[] pixels, int offset, int scanWidth, int width, int height, boolean alpha);
}
