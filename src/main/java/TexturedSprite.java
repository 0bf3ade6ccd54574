/**
 * A sprite of the OpenGL and device toolkits: an image (origin size) inside insets, drawn as
 * textured parallelograms. Colour operations (the alpha argument) as the software sprite's: 1 none,
 * 0 tint by the colour, 2 mix towards the colour by its top byte, 3 fade by its top byte; modes 0
 * write, 1 blend, 2 add.
 */
abstract class TexturedSprite extends RenderNode {
	private final NetPacket toolkit;
	final int width;
	final int height;
	private int left;
	private int top;
	private int right;
	private int bottom;

	TexturedSprite(NetPacket toolkit, int width, int height) {
		this.toolkit = toolkit;
		this.width = width;
		this.height = height;
	}

	/**
	 * Draws the image with its top left, top right and bottom left corners at the given points,
	 * clipped to a mask placed at (maskX, maskY) when there is one.
	 */
	abstract void quad(float x1, float y1, float x2, float y2, float x3, float y3, int colorOp, int argb,
			int mode, RenderTarget mask, int maskX, int maskY);

	/** Makes each pixel but 0 opaque when the image has no alpha. */
	static int[] opaque(int[] argb, boolean alpha) {
		// With alpha set, the array comes back unchanged; otherwise it is edited in place.
		for (int i = 0; i < argb.length && !alpha; i++) {
			// 0 stays fully transparent; 0x00123456 becomes 0xff123456.
			argb[i] = argb[i] == 0 ? 0 : argb[i] | 0xff000000;
		}
		return argb;
	}

	/** The glyph's ARGB pixels: palette colours, alpha from its alpha bytes or 0 for index 0. */
	static int[] argb(GlyphData glyph) {
		int[] argb = new int[glyph.width * glyph.height];
		for (int i = 0; i < argb.length; i++) {
			int index = glyph.pixelIndices[i] & 0xff;
			// The alpha mask wins when present; otherwise index 0 is transparent and every other
			// index opaque.
			int a = glyph.alphaMask != null ? glyph.alphaMask[i] & 0xff : index != 0 ? 255 : 0;
			argb[i] = a << 24 | glyph.palette[index] & 0xffffff;
		}
		return argb;
	}

	/** A width x height region of pixels from offset, scanWidth apart. */
	static int[] region(int[] pixels, int offset, int scanWidth, int width, int height) {
		int[] argb = new int[width * height];
		for (int row = 0; row < height; row++) {
			System.arraycopy(pixels, offset + row * scanWidth, argb, row * width, width);
		}
		return argb;
	}

	final int getWidth() {
		// Insets are included: a 32-wide image with insets of 2 and 2 is 36.
		return left + width + right;
	}

	final int getHeight() {
		return top + height + bottom;
	}

	final int getOriginX() {
		return width;
	}

	final int getOriginY() {
		return height;
	}

	/** Sets the insets: left, top, right, bottom. */
	final void setInsets(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	final void getInsets(int[] insets) {
		insets[0] = left;
		insets[1] = top;
		insets[2] = right;
		insets[3] = bottom;
	}

	final void drawRectangle(int x, int y, int colorOp, int argb, int mode) {
		drawQuad(x, y, getWidth(), getHeight(), colorOp, argb, mode, 1);
	}

	/** The whole canvas (insets included) scaled to width x height. */
	final void drawQuad(int x, int y, int w, int h, int colorOp, int argb, int mode, int wrap) {
		// A 36-wide canvas drawn 72 wide gives sx 2, so the image starts at x + left * 2.
		float sx = (float) w / getWidth();
		float sy = (float) h / getHeight();
		float x1 = x + left * sx;
		float y1 = y + top * sy;
		quad(x1, y1, x1 + width * sx, y1, x1, y1 + height * sy, colorOp, argb, mode, null, 0, 0);
	}

	/** The canvas with its top left, top right and bottom left corners at the given points. */
	final void drawTexturedQuad(float x1, float y1, float x2, float y2, float x3, float y3, int colorOp,
			int argb, int mode, int wrap) {
		canvas(x1, y1, x2, y2, x3, y3, colorOp, argb, mode, null, 0, 0);
	}

	final void drawImageRegion(float x1, float y1, float x2, float y2, float x3, float y3, int colorOp,
			RenderTarget mask, int maskX, int maskY) {
		canvas(x1, y1, x2, y2, x3, y3, colorOp, 0, 1, mask, maskX, maskY);
	}

	private void canvas(float x1, float y1, float x2, float y2, float x3, float y3, int colorOp, int argb,
			int mode, RenderTarget mask, int maskX, int maskY) {
		// the image's corners, moved in from the canvas's by the insets
		float ux = (x2 - x1) / getWidth();
		// Both top-edge components are divided by the canvas width, giving the step per canvas
		// pixel; vx and vy do the same down the side.
		float uy = (y2 - y1) / getWidth();
		float vx = (x3 - x1) / getHeight();
		float vy = (y3 - y1) / getHeight();
		float ix = x1 + left * ux + top * vx;
		float iy = y1 + left * uy + top * vy;
		quad(ix, iy, ix + width * ux, iy + width * uy, ix + height * vx, iy + height * vy, colorOp, argb,
				mode, mask, maskX, maskY);
	}

	final void drawSprite(int x, int y, RenderTarget mask, int maskX, int maskY) {
		// Drawn at its own size, with no colour operation (1) and blended (mode 1).
		quad(x + left, y + top, x + left + width, y + top, x + left, y + top + height, 1, 0, 1, mask, maskX,
				maskY);
	}

	final void drawPolygon(int x, int y, int w, int h, int colorOp, int argb) {
		drawQuad(x, y, w, h, colorOp, argb, 1, 1);
	}

	final void drawHLine(int x, int y, int argb) {
		// Draws the whole canvas at its own size, tinted by argb (op 0).
		drawRectangle(x, y, 0, argb, 1);
	}

	/** Repeats the canvas over the rectangle, clipped to it. */
	final void drawTiled(int x, int y, int w, int h, int colorOp, int argb, int mode) {
		int[] clip = new int[4];
		// clip receives four values from K, which go back to KA after the loop.
		toolkit.K(clip);
		toolkit.T(x, y, x + w, y + h);
		// With h 100 and a 36-high canvas, rows start at 0, 36 and 72.
		for (int ty = y; ty < y + h; ty += getHeight()) {
			for (int tx = x; tx < x + w; tx += getWidth()) {
				drawRectangle(tx, ty, colorOp, argb, mode);
			}
		}
		toolkit.KA(clip[0], clip[1], clip[2], clip[3]);
	}
}
