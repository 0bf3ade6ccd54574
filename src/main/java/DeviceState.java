import jagdx.IDirect3DDevice;
import jagdx.PixelBuffer;

/** The Direct3D device in use and the buffer its locks fill. */
final class DeviceState {
	static IDirect3DDevice device;
	static final PixelBuffer pixelBuffer = new PixelBuffer();
}
