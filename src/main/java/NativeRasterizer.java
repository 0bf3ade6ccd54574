/** One thread's worker in the native toolkit: the library's per-thread rendering context (Engine.currentWorker). */
final class NativeRasterizer {
	/**
	 * The handle of the native context. No Java code here assigns it, so only the native methods
	 * can set it.
	 */
	long nativeid;
	Thread thread;

	/**
	 * create is native, so the library must already be loaded (for example through
	 * NativeLoader.load). Otherwise this constructor throws UnsatisfiedLinkError.
	 */
	NativeRasterizer(Engine engine, int tileHeight, int tileWidth) {
		create(engine, tileHeight, tileWidth);
	}

	final void attachThread() {
		// Records the calling thread, not a given one, so it has to run on the thread that will
		// use this worker. It stays set until detachThread clears it to null.
		thread = Thread.currentThread();
	}

	final void detachThread() {
		thread = null;
	}

	private native void create(Engine engine, int tileHeight, int tileWidth);

	final native void rasterize(Engine engine, int[] xyz, int[] colours, int[] kinds, short[] scales, int count);

	final native void renderTile(Engine engine, int index, int srcX, int srcY, int dstX, int dstY, int width, int height);

	final native void hitTest(NativeModel model, RenderBuffer state, int[] zone, int slot);

	final native void hitTestRange(NativeModel model, RenderBuffer state, int[] zone, int slot, int count);

	final native Entity derive(NativeModel model, byte kind, int index, boolean flag);

	final native boolean pick(NativeModel model, int x, int y, RenderBuffer state, boolean flag);

	final native boolean pickWithArg(NativeModel model, int x, int y, RenderBuffer state, boolean flag, int arg);

	final native void readState(NativeModel model, int[] values, RenderBuffer state);

	final native void attach(NativeModel model, Entity entity, int x, int y, int z, boolean flag);

	final native void drawMask(NativeShape shape, int z, int x, int y, int w, int h, int flags, int r, boolean[][] mask);

	final native void drawCell(NativeShape shape, int x, int y);

	final native void drawCellAtLevel(NativeShape shape, int x, int y, int level);
}
