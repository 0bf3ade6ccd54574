/**
 * The software sprite: ARGB pixels drawn into a RenderTarget2. Colour operations (the alpha argument):
 * 1 none, 0 tint by the colour, 2 mix towards the colour by its top byte, 3 fade by its top byte.
 * Modes as RenderTarget2's: 0 write, 1 blend, 2 add (by the pixel's alpha).
 */
final class PixelSprite extends RasterNode {
	/**
	 * ARGB, row after row; a top byte of 0 is never drawn.
	 */
	private int[] pixels;

	PixelSprite(RenderTarget2 surface, int[] pixels, int width, int height, boolean alpha) {
		super(surface, width, height);
		// Without alpha, every non-zero pixel becomes opaque (0x123456 gives 0xff123456) and 0
		// stays transparent. The caller's array is changed in place.
		for (int i = 0; i < pixels.length && !alpha; i++) {
			pixels[i] = pixels[i] == 0 ? 0 : pixels[i] | 0xff000000;
		}
		this.pixels = pixels;
	}

	/**
	 * Writes shared static state that the next shade calls read. Only colour operations other than
	 * 1 read it, so drawFlipped and drawSprite, which draw with 1, do without it.
	 */
	private static void setColor(int colorOp, int argb) {
		color = argb;
		alpha = argb >>> 24;
		invAlpha = 256 - alpha;
		red = argb >> 16 & 0xff;
		green = argb >> 8 & 0xff;
		blue = argb & 0xff;
		// Red and blue share one multiply and green takes another. The masks drop each product's
		// low byte so no channel spills into the next. Top byte 0x40 gives invAlpha 192, so
		// operation 2 keeps 64/256 of the pixel plus 192/256 of the colour.
		blendColor = ((argb & 0xff00ff) * invAlpha & 0xff00ff00 | (argb & 0xff00) * invAlpha & 0xff0000) >>> 8;
	}

	/** One source pixel after the colour operation. */
	private static int shade(int s, int colorOp) {
		int a = s >>> 24;
		// Each channel is scaled by the colour's own channel, so colour 0xffffffff leaves the
		// pixel as it is.
		if (colorOp == 0) {
			int r = (s >> 16 & 0xff) * RenderTarget2.weight(red) >> 8;
			int g = (s >> 8 & 0xff) * RenderTarget2.weight(green) >> 8;
			int b = (s & 0xff) * RenderTarget2.weight(blue) >> 8;
			return (a * RenderTarget2.weight(alpha) >> 8) << 24 | r << 16 | g << 8 | b;
		}
		if (colorOp == 2) {
			return a << 24 | (((s & 0xff00ff) * alpha & 0xff00ff00 | (s & 0xff00) * alpha & 0xff0000) >>> 8) + blendColor;
		}
		if (colorOp == 3) {
			return (a * RenderTarget2.weight(alpha) >> 8) << 24 | s & 0xffffff;
		}
		return s;
	}

	private void put(int offset, int s, int colorOp, int mode) {
		// Fully transparent source pixels are skipped before shading, so no colour operation can
		// make them show.
		if (s >>> 24 == 0) {
			return;
		}
		s = shade(s, colorOp);
		// The weight comes from the alpha after shading, so operations 0 and 3 also fade the
		// result.
		int w = RenderTarget2.weight(s >>> 24);
		int[] dst = surface.pixels;
		// Mode 0 drops the alpha; any mode other than 0..2 writes nothing.
		if (mode == 0) {
			dst[offset] = s & 0xffffff;
		} else if (mode == 1) {
			dst[offset] = RenderTarget2.blend(dst[offset], s, w);
		} else if (mode == 2) {
			dst[offset] = RenderTarget2.add(dst[offset], s, w);
		}
	}

	/** A row of count pixels from offset, sampling at (u, v) in 12-bit fixed point stepped by (du, dv). */
	final void drawMapped(int offset, int count, int u, int v, int du, int dv, int colorOp, int mode, int unused) {
		// The two values travel packed as colorOp << 8 | mode, so mode must fit in 8 bits.
		drawFlipped(offset, count, u, v, du, dv, 0, count, colorOp << 8 | mode);
	}

	/** As drawMapped with colour operation 1 and mode 1, drawing only pixels first .. first + length - 1. */
	final void drawFlipped(int offset, int count, int u, int v, int du, int dv, int first, int length, int colorOpMode) {
		for (int i = 0; i < count; i++, u += du, v += dv) {
			// Samples falling outside the texture are skipped. u 0x3800 reads column 3.
			if (i >= first && i < first + length && u >= 0 && v >= 0 && u >> 12 < width && v >> 12 < height) {
				put(offset + i, pixels[(v >> 12) * width + (u >> 12)], colorOpMode >> 8, colorOpMode & 0xff);
			}
		}
	}

	final void setFlip(int colorOp, int mode) {
		scan(null, null, 0, 0, colorOp << 8 | mode);
	}

	final void drawIndexed(int[] spanStarts, int[] spanLengths, int offsetX, int offsetY) {
		scan(spanStarts, spanLengths, offsetX, offsetY, 1 << 8 | 1);
	}

	/** The quad set up by clipQuad, row by row; with spans, only inside the mask (offsets as clipQuad gives them). */
	private void scan(int[] spanStarts, int[] spanLengths, int offsetX, int offsetY, int colorOpMode) {
		int u = texStartU + stepU;
		int v = texStartV + stepV;
		int offset = bufferOffset;
		// spanH and spanW hold negated counts: -spanH rows of -spanW pixels.
		for (int y = spanH; y < 0; y++, u += dudy, v += dvdx, offset += stride) {
			int row = offsetY + y;
			if (spanStarts == null) {
				drawFlipped(offset, -spanW, u, v, dudx, dvdy, 0, -spanW, colorOpMode);
			} else if (row >= 0 && row < spanStarts.length) {
				drawFlipped(offset, -spanW, u, v, dudx, dvdy, spanStarts[row] - offsetX, spanLengths[row], colorOpMode);
			}
		}
	}

	final void drawRectangle(int x, int y, int colorOp, int argb, int mode) {
		drawQuad(x, y, getWidth(), getHeight(), colorOp, argb, mode, 1);
	}

	/** Drawn scaled so that the whole canvas (insets included) fills width x height. */
	final void drawQuad(int x, int y, int w, int h, int colorOp, int argb, int mode, int wrap) {
		// A surface without pixels cannot be drawn into.
		if (surface.isLocked()) {
			throw new IllegalStateException();
		}
		if (w <= 0 || h <= 0) {
			return;
		}
		setColor(colorOp, argb);
		// The insets scale with the size: inset 2 on a canvas 20 wide, drawn 40 wide, moves the
		// left edge by 4.
		int left = x + widthLeft * w / getWidth();
		int top = y + heightTop * h / getHeight();
		int dw = width * w / getWidth();
		int dh = height * h / getHeight();
		int x0 = Math.max(left, surface.clipLeft);
		int x1 = Math.min(left + dw, surface.clipRight);
		// When dw or dh comes out 0 no pixel is visited, so the divisions below never see 0.
		for (int row = Math.max(top, surface.clipTop); row < Math.min(top + dh, surface.clipBottom) && x0 < x1; row++) {
			int texelRow = (row - top) * height / dh * width;
			for (int col = x0; col < x1; col++)
				put(row * surface.stride + col, pixels[texelRow + (col - left) * width / dw], colorOp, mode);
		}
	}

	final void drawSprite(int x, int y, RenderTarget mask, int maskX, int maskY) {
		// Only the software mask form is accepted here.
		SpanClip spans = (SpanClip) mask;
		int left = x + widthLeft;
		int top = y + heightTop;
		int x0 = Math.max(left, surface.clipLeft);
		int x1 = Math.min(left + width, surface.clipRight);
		for (int row = Math.max(top, surface.clipTop); row < Math.min(top + height, surface.clipBottom) && x0 < x1; row++) {
			int r = row - maskY;
			if (r >= 0 && r < spans.starts.length) {
				// The span start is made relative to the first pixel drawn, x0.
				drawFlipped(row * surface.stride + x0, x1 - x0, (x0 - left) << 12, (row - top) << 12, 4096, 0, maskX + spans.starts[r] - x0, spans.lengths[r], 1 << 8 | 1);
			}
		}
	}

	final void drawPolygon(int x, int y, int w, int h, int colorOp, int argb) {
		drawQuad(x, y, w, h, colorOp, argb, 1, 1);
	}

	final void drawHLine(int x, int y, int argb) {
		drawRectangle(x, y, 0, argb, 1);
	}
}
