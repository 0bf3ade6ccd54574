final class NativeGlState extends RenderBuffer implements Renderable {

    long nativeid;

    private final native void b(long id, int start, int count, int stride, int[] values);

    public final void setBlend(boolean enabled) {
        AA(nativeid, enabled);
    }

    private final native void za(long id, int value);

    final void setStencil(int value) {
        VA(nativeid, value);
    }

    private final native void m(long id, int size);

    final void setPointSize(int size) {
        m(nativeid, size);
    }

    private final native void AA(long id, boolean enabled);

    private final native void NA(long id, int function);

    private final native void a(long id, int mode, int first, int second);

    private final native void FA(long id, int source, int destination, int equation);

    private final native void la();

    final void drawIndexed(int start, int count, int stride, int[] values) {
        XA(nativeid, start, count, stride, values);
    }

    private final native void u(long id);

    private final native void l(long id, long sourceId);

    final void readIndexed(int start, int count, int stride, int[] values) {
        va(nativeid, start, count, stride, values);
    }

    protected final void finalize() {
        if (nativeid != 0L) {
            NativeResources.release(this, 0);
        }
    }

    final void setLineWidth(int value) {
        za(nativeid, value);
    }

    private final native void t(long id, int flag);

    final void setMode(int mode, int first, int second) {
        a(nativeid, mode, first, second);
    }

    private final native void w(long id, int[] data);

    final void setData(int[] data) {
        w(nativeid, data);
    }

    final void setFlag(int flag) {
        t(nativeid, flag);
    }

    private final native void P(long id, int fail, int depthFail, int pass, int function, int reference, int mask);

    final void setDepthFunc(int function) {
        NA(nativeid, function);
    }

    final void setBlendFunc(int source, int destination, int equation) {
        FA(nativeid, source, destination, equation);
    }

    final void copyStateFrom(RenderBuffer source) {
        l(nativeid, ((NativeGlState) source).nativeid);
    }

    private final native void J(long id, int face);

    final void setCullFace(int face) {
        J(nativeid, face);
    }

    private final native void VA(long id, int value);

    final void setIndexed(int start, int count, int stride, int[] values) {
        b(nativeid, start, count, stride, values);
    }

    final void reset() {
        u(nativeid);
    }

    private final native void va(long id, int start, int count, int stride, int[] values);

    final void setStencilOp(int fail, int depthFail, int pass, int function, int reference, int mask) {
        P(nativeid, fail, depthFail, pass, function, reference, mask);
    }

    NativeGlState() {
        la();
    }

    private final native void XA(long id, int start, int count, int stride, int[] values);

    final RenderBuffer copyState() {
        NativeGlState ngs = new NativeGlState();
        ngs.copyStateFrom(this);
        return ngs;
    }
}
