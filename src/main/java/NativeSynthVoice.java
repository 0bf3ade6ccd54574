/**
 * Holds a native render target created by native ma from a width, a height, pixels and offsets;
 * finalize releases it only while nativeid is nonzero.
 */
final class NativeSynthVoice extends RenderTarget implements Renderable
{
	long nativeid;

	protected final void finalize() {
		if(this.nativeid != 0L) {
			NativeRuntime.release(this, 0);
		}

	}

	public final native void w(boolean enabled);

	private final native void ma(Engine engine, NativeSurface context, int width, int height, int[] pixels, int[] offsets);

	NativeSynthVoice(Engine engine, NativeSurface context, int width, int height, int[] pixels, int[] offsets) {
		this.ma(engine, context, width, height, pixels, offsets);
	}
}
