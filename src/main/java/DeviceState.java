import jagdx.IDirect3DBaseTexture;
import jagdx.IDirect3DDevice;
import jagdx.PixelBuffer;

/** The Direct3D device in use and the buffer its locks fill. */
final class DeviceState {
	static IDirect3DDevice device;
	/**
	 * One buffer is shared by every lock, so only one lock can use it at a time.
	 */
	static final PixelBuffer pixelBuffer = new PixelBuffer();

	/** Lets the device go of the resource's texture. */
	static void releaseResource(GpuResource resource, int guard) {
		// A null texture means nothing is held, so nothing is released.
		IDirect3DBaseTexture texture = resource.getTexture(guard);
		if (texture != null) {
			texture.Release();
		}
	}
}
