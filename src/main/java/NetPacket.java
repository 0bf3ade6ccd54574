/**
 * The graphics toolkit: the base of the software toolkit (RenderTarget2) and the native one (Engine).
 * Members keep the short names the native toolkit implements.
 */
abstract class NetPacket {
	/** The texture provider the toolkit reads textures from (the native toolkit's). */
	RenderDevice device;

	NetPacket() {
	}

	NetPacket(RenderDevice device) {
		this.device = device;
	}

	/** Lets go of the texture provider. */
	void releaseDevice(int dummy) {
		device = null;
	}

	/** Reads the clip rectangle into clip[0..3]: left, top, right, bottom (right and bottom exclusive). */
	abstract void K(int[] clip);

	/** Narrows the clip rectangle to its intersection with the given one. */
	abstract void T(int left, int top, int right, int bottom);

	/** Sets the clip rectangle, kept inside the surface. */
	abstract void KA(int left, int top, int right, int bottom);

	/** Horizontal line (also a span of a filled polygon). */
	abstract void U(int x, int y, int length, int color, int mode);

	/** Vertical line. */
	abstract void P(int x, int y, int length, int color, int mode);

	/** Filled rectangle. */
	abstract void aa(int x, int y, int width, int height, int color, int mode);

	/** Free line from (x0, y0) to (x1, y1). */
	abstract void za(int x0, int y0, int x1, int y1, int color);

	/** Circle outline around (x, y). */
	abstract void EA(int x, int y, int radius, int color);

	/** Dashed line: dash pixels on, gap pixels off, starting offset pixels into the pattern. */
	abstract void clearCaches(int x0, int y0, int x1, int y1, int color, int mode, int dash, int gap, int offset);

	/** Fills the spans of a clip mask placed at (x, y). */
	abstract void A(int color, RenderTarget mask, int x, int y);

	abstract TextureBase createBatch(FontMetrics metrics, GlyphData[] glyphs, boolean mono);

	abstract RenderNode createFromDescriptor(GlyphData glyph, boolean alpha);

	abstract RenderNode createTextureSurface(int[] pixels, int offset, int scanWidth, int width, int height, boolean alpha);

	/** A sprite copied from the region (x, y, width, height) of the surface. */
	abstract RenderNode createDrawer(int x, int y, int width, int height, boolean alpha);

	/** A model built from a mesh (NativeModel); a toolkit that draws no 3D models builds none. */
	Entity createCanvasLayer(Mesh mesh, int a, int b, int c, int d) {
		return null;
	}

	/** A clip mask: row r covers starts[r] .. starts[r] + lengths[r]. */
	abstract RenderTarget createStream(int width, int height, int[] starts, int[] lengths);
}
