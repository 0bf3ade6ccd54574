/**
 * Java handle for native state, built like NativeDrawer. The no-argument constructor runs the
 * native la, and each public setter or draw call forwards its arguments plus nativeid to one
 * private native. finalize releases the handle through NativeRuntime when nativeid is non-zero.
 * copyCanvas builds a fresh instance and has the native l copy this object's state into it.
 */
final class NativeGlState extends RenderBuffer implements Renderable {

    long nativeid;

    private final native void b(long id, int start, int count, int stride, int[] values);

    /**
     * Public w(boolean) forwards to AA; the private native w(long, int[]) below is a separate
     * overload, reached only through setPalette.
     */
    public final void w(boolean enabled) {
        AA(nativeid, enabled);
    }

    private final native void za(long id, int value);

    final void setClipTop(int value) {
        VA(nativeid, value);
    }

    private final native void m(long id, int size);

    final void setClipLeft(int size) {
        m(nativeid, size);
    }

    private final native void AA(long id, boolean enabled);

    private final native void NA(long id, int function);

    private final native void a(long id, int mode, int first, int second);

    private final native void FA(long id, int source, int destination, int equation);

    private final native void la();

    /**
     * drawPixels, putPixels and blendPixels take the same start, count, stride and values
     * arguments but reach three different natives: XA, va and b.
     */
    final void drawPixels(int start, int count, int stride, int[] values) {
        XA(nativeid, start, count, stride, values);
    }

    private final native void u(long id);

    private final native void l(long id, long sourceId);

    final void putPixels(int start, int count, int stride, int[] values) {
        va(nativeid, start, count, stride, values);
    }

    protected final void finalize() {
        if (nativeid != 0L) {
            NativeRuntime.release(this, 0);
        }
    }

    final void setStrokeWidth(int value) {
        za(nativeid, value);
    }

    private final native void t(long id, int flag);

    final void fillRect(int mode, int first, int second) {
        a(nativeid, mode, first, second);
    }

    private final native void w(long id, int[] data);

    final void setPalette(int[] data) {
        w(nativeid, data);
    }

    final void setAlpha(int flag) {
        t(nativeid, flag);
    }

    private final native void P(long id, int fail, int depthFail, int pass, int function, int reference, int mask);

    final void setClipBottom(int function) {
        NA(nativeid, function);
    }

    final void drawLine(int source, int destination, int equation) {
        FA(nativeid, source, destination, equation);
    }

    final void copyFrom(RenderBuffer source) {
        // Throws ClassCastException for any RenderBuffer that is not a NativeGlState.
        l(nativeid, ((NativeGlState) source).nativeid);
    }

    private final native void J(long id, int face);

    final void setClipRight(int face) {
        J(nativeid, face);
    }

    private final native void VA(long id, int value);

    final void blendPixels(int start, int count, int stride, int[] values) {
        b(nativeid, start, count, stride, values);
    }

    final void flushCanvas() {
        u(nativeid);
    }

    private final native void va(long id, int start, int count, int stride, int[] values);

    final void blitRegion(int fail, int depthFail, int pass, int function, int reference, int mask) {
        P(nativeid, fail, depthFail, pass, function, reference, mask);
    }

    /**
     * la receives neither an id nor arguments, and no Java code in this class assigns nativeid.
     */
    NativeGlState() {
        la();
    }

    private final native void XA(long id, int start, int count, int stride, int[] values);

    final RenderBuffer copyCanvas() {
        // The new instance runs its own la first; copyFrom then calls l with the new object's id
        // as the target and this object's id as the source.
        NativeGlState ngs = new NativeGlState();
        ngs.copyFrom(this);
        return ngs;
    }
}
