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
		// After this, device is null until a new toolkit is built.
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
	abstract void drawDashedLine(int x0, int y0, int x1, int y1, int color, int mode, int dash, int gap, int offset);

	/** Fills the spans of a clip mask placed at (x, y). */
	abstract void A(int color, RenderTarget mask, int x, int y);

	abstract TextureBase createFont(FontMetrics metrics, GlyphData[] glyphs, boolean mono);

	abstract RenderNode createFromDescriptor(GlyphData glyph, boolean alpha);

	abstract RenderNode createTextureSurface(int[] pixels, int offset, int scanWidth, int width, int height, boolean alpha);

	/** A sprite copied from the region (x, y, width, height) of the surface. */
	abstract RenderNode createDrawer(int x, int y, int width, int height, boolean alpha);

	/** A model built from a mesh (Engine's: NativeModel); a toolkit that draws no 3D models builds a PlainModel. */
	Entity createModel(Mesh mesh, int a, int b, int c, int d) {
		// a, b, c and d are ignored here. Only the mesh is used.
		return new PlainModel(mesh);
	}

	/** A clip mask: row r covers starts[r] .. starts[r] + lengths[r]. */
	abstract RenderTarget createMask(int width, int height, int[] starts, int[] lengths);

	/*
	 * 3D state for the light blobs (ModelShadow). Lighting and depth belong to a toolkit that draws
	 * models, so here they are plain; the projection and the camera are kept.
	 */
	private final int[] projection = {0, 0, 512, 512};
	private ModelMatrix camera = new ModelMatrix();

	/**
	 * These are no-ops here, since this toolkit has no lighting or depth state.
	 */
	void clearDepth() {
	}

	void setAmbientLight(float intensity) {
	}

	void setSunLight(int rgb, float intensity, float shade, int x, int y, int z) {
	}

	/** The projection: centre x, y and scale x, y. */
	int[] getProjection() {
		// Returns a copy, so callers cannot change the stored projection through it.
		return projection.clone();
	}

	void setProjection(int centreX, int centreY, int scaleX, int scaleY) {
		projection[0] = centreX;
		projection[1] = centreY;
		projection[2] = scaleX;
		projection[3] = scaleY;
	}

	void setCamera(ModelMatrix matrix) {
		// The matrix is stored, not copied, so later changes to it change the camera.
		camera = matrix;
	}

	ModelMatrix getCameraTransform() {
		// Returns the stored object itself, not a copy.
		return camera;
	}

	ModelMatrix createMatrix() {
		return new ModelMatrix();
	}

	ModelMatrix getModelMatrix(int unused) {
		// The argument is ignored, and each call returns a new identity matrix.
		return new ModelMatrix();
	}

	int getDepthOffset() {
		// Always 0, since there is no depth state here.
		return 0;
	}

	/** Projects the view-space point (x, y, z) to out = screen x, screen y, depth (behind the camera: depth below 0). */
	void project(int x, int y, int z, int[] out) {
		out[2] = z;
		// When z is 0 or less, out[0] and out[1] keep their old values. Callers check out[2]
		// first.
		if (z > 0) {
			// The long product keeps x * scale from overflowing. x 100, scale 512 and z 256 give
			// centre + 200.
			out[0] = projection[0] + (int) ((long) x * projection[2] / z);
			out[1] = projection[1] + (int) ((long) y * projection[3] / z);
		}
	}
}
