/**
 * Finalization releases the native handle in nativeid through NativeRuntime only when it is
 * nonzero.
 */
final class NativeResource extends Point implements Renderable {
	long nativeid;

	public final native void w(boolean value);

	protected final void finalize() {
		if (nativeid != 0L)
			NativeRuntime.release(this, 0);
	}

	NativeResource(Engine engine) {
	}
}
