/**
 * Wraps a native surface built by native aa from an engine and a format. finalize passes any
 * non-zero nativeid to NativeRuntime.release.
 */
final class NativeSurface extends Linkable implements Renderable {

	long nativeid;

	public final native void w(boolean enabled);

	final native void ga();

	protected final void finalize() {
		if (this.nativeid != 0L) {
			NativeRuntime.release(this, 0);
		}
	}

	private final native void aa(Engine engine, int format);

	NativeSurface(Engine engine, int format) {
		this.aa(engine, format);
	}

	final native void r();
}
