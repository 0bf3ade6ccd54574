/**
 * Ties an engine id to a drawer and a NativeHandle surface. It passes all three ids, a rectangle,
 * offsets and alpha and depth flags to native code: configure goes through X, and reconfigure goes
 * through Z.
 */
final class NativeRenderer implements Reconfigurable {

	NativeHandle surface;
	private long engineId = 0L;
	NativeDrawer drawer;

	public final void reconfigure(int x, int y, int width, int height, int offsetX, int offsetY, boolean useAlpha, boolean useDepth) {
		// The drawer and surface ids are read at call time, so their current values are sent. A
		// null drawer or surface throws NullPointerException.
		this.Z(this.engineId, this.drawer.nativeid, this.surface.nativeid, x, y, width, height, offsetX, offsetY, useAlpha, useDepth);
	}

	private final native void X(long rendererId, long drawerId, long surfaceId, int x, int y, int width, int height,
			int offsetX, int offsetY, boolean useAlpha, boolean useDepth);

	private final native void Z(long rendererId, long drawerId, long surfaceId, int x, int y, int width, int height,
			int offsetX, int offsetY, boolean useAlpha, boolean useDepth);

	public final void configure(int x, int y, int width, int height, int offsetX, int offsetY, boolean useAlpha, boolean useDepth) {
		this.X(this.engineId, this.drawer.nativeid, this.surface.nativeid, x, y, width, height, offsetX, offsetY, useAlpha, useDepth);
	}

	NativeRenderer(Engine engine, NativeDrawer drawer, NativeHandle handle) {
		this.engineId = engine.nativeid;
		this.drawer = drawer;
		this.surface = handle;
	}
}
