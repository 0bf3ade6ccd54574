final class NativeHandle implements Tunable, Renderable {

	long nativeid = 0L;

	private final native void r(int horizontal, int vertical);

	protected final void finalize() {
		if (this.nativeid != 0L ) {
			NativeRuntime.release(this, 0);
		}
	}

	private final native void va(long id, boolean enabled);

	NativeHandle(int horizontal, int vertical) {
		this.r(horizontal, vertical);
	}

	// named after the native NativeSurface.w, which implements the same interface method
	public final void w(boolean enabled) {
		this.va(this.nativeid, enabled);
	}
}
