/**
 * The software toolkit: draws into an int[] of 0xRRGGBB pixels (row pitch stride) inside a clip
 * rectangle (right and bottom exclusive). Colour modes: 0 writes the colour, 1 blends it by its top
 * byte, 2 adds it scaled by its top byte.
 */
final class RenderTarget2 extends NetPacket {
	int[] pixels;
	int width;
	int height;
	int stride;
	int clipLeft;
	int clipTop;
	int clipRight;
	int clipBottom;

	RenderTarget2(int[] pixels, int width, int height) {
		this.pixels = pixels;
		this.width = width;
		this.height = height;
		this.stride = width;
		KA(0, 0, width, height);
	}

	boolean isLocked() {
		return pixels == null;
	}

	final void K(int[] clip) {
		clip[0] = clipLeft;
		clip[1] = clipTop;
		clip[2] = clipRight;
		clip[3] = clipBottom;
	}

	final void T(int left, int top, int right, int bottom) {
		KA(Math.max(left, clipLeft), Math.max(top, clipTop), Math.min(right, clipRight), Math.min(bottom, clipBottom));
	}

	final void KA(int left, int top, int right, int bottom) {
		clipLeft = Math.max(left, 0);
		clipTop = Math.max(top, 0);
		clipRight = Math.min(right, width);
		clipBottom = Math.min(bottom, height);
	}

	/** Alpha 0..255 as a weight 0..256. */
	static int weight(int alpha) {
		// Maps alpha to a weight so that full alpha replaces the pixel outright: 255 gives 256,
		// 128 gives 129, 127 stays 127, and 0 stays 0.
		return alpha + (alpha >> 7);
	}

	static int blend(int dst, int src, int w) {
		int v = 256 - w;
		// Red and blue are scaled in one multiply because 0xff00ff times a weight of at most 256
		// keeps each channel in its own bytes; green is scaled on its own. The shift by 8 divides
		// by 256. With w 256, v is 0 and the result is the source's RGB. The source's top byte
		// never reaches the result, so it is plain 0xRRGGBB.
		return ((src & 0xff00ff) * w + (dst & 0xff00ff) * v & 0xff00ff00 | (src & 0xff00) * w + (dst & 0xff00) * v & 0xff0000) >>> 8;
	}

	static int add(int dst, int src, int w) {
		// Each channel is the destination's plus the source's scaled by w, clamped at 255. For
		// example, a destination red of 200 plus a source red of 100 at w 256 gives 300, which is
		// clamped to 255.
		int r = (dst >> 16 & 0xff) + ((src >> 16 & 0xff) * w >> 8);
		int g = (dst >> 8 & 0xff) + ((src >> 8 & 0xff) * w >> 8);
		int b = (dst & 0xff) + ((src & 0xff) * w >> 8);
		return Math.min(r, 255) << 16 | Math.min(g, 255) << 8 | Math.min(b, 255);
	}

	/** Writes one pixel at an index already inside the clip. */
	final void plot(int offset, int color, int mode) {
		// Mode 0 stores the colour with its top byte as given. A mode other than 0, 1 or 2 leaves
		// the pixel unchanged.
		if (mode == 0) {
			pixels[offset] = color;
		} else if (mode == 1) {
			pixels[offset] = blend(pixels[offset], color, weight(color >>> 24));
		} else if (mode == 2) {
			pixels[offset] = add(pixels[offset], color, weight(color >>> 24));
		}
	}

	private void dot(int x, int y, int color, int mode) {
		// Points outside the clip are dropped here, so callers may pass any coordinates.
		if (x >= clipLeft && x < clipRight && y >= clipTop && y < clipBottom) {
			plot(y * stride + x, color, mode);
		}
	}

	final void U(int x, int y, int length, int color, int mode) {
		aa(x, y, length, 1, color, mode);
	}

	final void P(int x, int y, int length, int color, int mode) {
		aa(x, y, 1, length, color, mode);
	}

	/**
	 * Each edge is clipped. A zero or negative width or height leaves the loops empty, so nothing
	 * is drawn.
	 */
	final void aa(int x, int y, int width, int height, int color, int mode) {
		int left = Math.max(x, clipLeft);
		int right = Math.min(x + width, clipRight);
		int bottom = Math.min(y + height, clipBottom);
		for (int row = Math.max(y, clipTop); row < bottom; row++) {
			for (int col = left; col < right; col++) {
				plot(row * stride + col, color, mode);
			}
		}
	}

	final void za(int x0, int y0, int x1, int y1, int color) {
		drawDashedLine(x0, y0, x1, y1, color, 0, 1, 0, 0);
	}

	/**
	 * Steps pixel by pixel with Bresenham's error term. A pixel is drawn when the running step
	 * modulo dash + gap is below dash. For example, dash 2, gap 1 and offset 0 draw pixels 0 and
	 * 1, skip 2, then draw 3 and 4.
	 */
	final void drawDashedLine(int x0, int y0, int x1, int y1, int color, int mode, int dash, int gap, int offset) {
		int dx = Math.abs(x1 - x0);
		int dy = -Math.abs(y1 - y0);
		int sx = x0 < x1 ? 1 : -1;
		int sy = y0 < y1 ? 1 : -1;
		int err = dx + dy;
		for (int step = offset; ; step++) {
			if (step % (dash + gap) < dash) {
				dot(x0, y0, color, mode);
			}
			// The end point is tested after it has been drawn, so it is included. This test is the
			// only way out of the loop.
			if (x0 == x1 && y0 == y1) {
				return;
			}
			int e2 = err * 2;
			if (e2 >= dy) {
				err += dy;
				x0 += sx;
			}
			if (e2 <= dx) {
				err += dx;
				y0 += sy;
			}
		}
	}

	final void EA(int x, int y, int radius, int color) {
		int dx = radius;
		int dy = 0;
		int err = 1 - radius;
		// Midpoint circle outline in mode 0. Bit 2 of i swaps the two offsets, bit 0 negates the x
		// offset and bit 1 negates the y offset, giving the eight octants.
		while (dx >= dy) {
			for (int i = 0; i < 8; i++) {
				int a = (i & 4) == 0 ? dx : dy;
				int b = (i & 4) == 0 ? dy : dx;
				dot(x + ((i & 1) == 0 ? a : -a), y + ((i & 2) == 0 ? b : -b), color, 0);
			}
			dy++;
			if (err < 0) {
				err += 2 * dy + 1;
			} else {
				dx--;
				err += 2 * (dy - dx) + 1;
			}
		}
	}

	final void A(int color, RenderTarget mask, int x, int y) {
		SpanClip spans = (SpanClip) mask;
		// Each mask row's span is filled blended, using the colour's top byte as alpha.
		for (int row = 0; row < spans.starts.length; row++) {
			U(x + spans.starts[row], y + row, spans.lengths[row], color, 1);
		}
	}

	final TextureBase createFont(FontMetrics metrics, GlyphData[] glyphs, boolean mono) {
		int[] widths = new int[glyphs.length];
		int[] heights = new int[glyphs.length];
		for (int i = 0; i < glyphs.length; i++) {
			widths[i] = glyphs[i].width;
			heights[i] = glyphs[i].height;
		}
		if (mono) {
			return new ClippedSprite(this, metrics, glyphs, widths, heights);
		}
		return new TileRenderer(this, metrics, glyphs, widths, heights);
	}

	final RenderNode createFromDescriptor(GlyphData glyph, boolean alpha) {
		int[] argb = new int[glyph.width * glyph.height];
		for (int i = 0; i < argb.length; i++) {
			int index = glyph.pixelIndices[i] & 0xff;
			// Without an alpha mask, palette index 0 becomes transparent and every other index
			// opaque.
			int a = glyph.alphaMask != null ? glyph.alphaMask[i] & 0xff : index != 0 ? 255 : 0;
			argb[i] = a << 24 | glyph.palette[index] & 0xffffff;
		}
		RenderNode sprite = new PixelSprite(this, argb, glyph.width, glyph.height, true);
		sprite.setInsets(glyph.offsetX, glyph.offsetY, glyph.padRight, glyph.padBottom);
		return sprite;
	}

	final RenderNode createTextureSurface(int[] source, int offset, int scanWidth, int width, int height, boolean alpha) {
		int[] argb = new int[width * height];
		for (int row = 0; row < height; row++) {
			// Copies width pixels per row out of a source laid out with pitch scanWidth, starting
			// at offset.
			System.arraycopy(source, offset + row * scanWidth, argb, row * width, width);
		}
		return new PixelSprite(this, argb, width, height, alpha);
	}

	final RenderNode createDrawer(int x, int y, int width, int height, boolean alpha) {
		// Copies the region out of the surface, so later drawing does not change the returned
		// sprite.
		return createTextureSurface(pixels, y * stride + x, stride, width, height, alpha);
	}

	final RenderTarget createMask(int width, int height, int[] starts, int[] lengths) {
		return new SpanClip(starts, lengths);
	}
}
