import jaclib.memory.Heap;
import jagdx.IDirect3DDevice;

import java.awt.Canvas;

/** The device toolkit on Direct3D: one device for a window. */
final class GraphicsDevice {
	final Heap d3dContext = new Heap();
	final IDirect3DDevice d3dDevice;

	GraphicsDevice(Canvas canvas) {
		d3dDevice = new IDirect3DDevice(canvas);
		DeviceState.device = d3dDevice;
	}
}
