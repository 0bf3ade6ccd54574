/*
 * Gives an AWT canvas a native presentation surface: the constructor binds it with the engine, and
 * later calls pass nativeid to the native side to resize the surface, show it at an offset or only
 * in some regions, and free it.
 */
import java.awt.Canvas;
import java.awt.Rectangle;

/** A canvas bound to the native toolkit: the library's presentation surface for that canvas. */
final class CanvasBinding extends Linkable {
	long nativeid;
	Canvas canvas;
	int width;
	int height;

	CanvasBinding(Engine engine, Canvas canvas, int width, int height) {
		this.canvas = canvas;
		this.width = width;
		this.height = height;
		bind(engine, canvas, width, height);
	}

	/**
	 * The fields change before the native resize, so they stay in step with the surface.
	 */
	final void resize(Canvas canvas, int width, int height) {
		this.canvas = canvas;
		this.width = width;
		this.height = height;
		setSize(nativeid, width, height);
	}

	/**
	 * This only takes the binding out of its list; close is what frees the surface.
	 */
	final void detach(byte dummy) {
		unlink(dummy);
	}

	final void close() {
		free(nativeid);
	}

	final void present(int x, int y) {
		show(nativeid, x, y);
	}

	final void presentRegions(Rectangle[] regions, int count, int x, int y) {
		showRegions(nativeid, regions, count, x, y);
	}

	private native void bind(Engine engine, Canvas canvas, int width, int height);

	private native void setSize(long id, int width, int height);

	private native void free(long id);

	private native void show(long id, int x, int y);

	private native void showRegions(long id, Rectangle[] regions, int count, int x, int y);
}
