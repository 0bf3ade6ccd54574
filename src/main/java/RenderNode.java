/**
 * An abstract drawable with a width, a height and an origin. Subclasses supply the primitive
 * draws, and the final methods here reduce common calls to them with defaults of alpha 1, colour
 * 0, mode 1 and wrap 1. The rotating helpers turn a position, an anchor point, a scale and an
 * angle into three corner points. Those go to drawTexturedQuad, or, when a mask is given, to
 * drawImageRegion.
 */
abstract class RenderNode implements Marker {

	abstract void drawRectangle(int x, int y, int alpha, int color, int mode);

	/**
	 * mask and argb fill drawQuad's alpha and color slots, and wrap is fixed at 1.
	 */
	final void drawRectangleAlpha(int x, int y, int width, int height, int mask, int argb, int mode) {
		this.drawQuad(x, y, width, height, mask, argb, mode, 1);
	}

	abstract void drawTexturedQuad(float x1, float y1, float x2, float y2, float x3, float y3, int alpha,
			int color, int mode, int wrap);

	abstract void setInsets(int left, int top, int right, int bottom);

	abstract int getWidth();

	final void drawAt(int x, int y) {
		this.drawRectangle(x, y, 1, 0, 1);
	}

	final void drawScaled(int x, int y, int width, int height) {
		this.drawQuad(x, y, width, height, 1, 0, 1, 1);
	}

	private final void drawTransformedQuad(float x, float y, float u, float v, float uw, float vh, RenderTarget ui, int maskX, int maskY) {
		this.drawImageRegion(x, y, u, v, uw, vh, 1, ui, maskX, maskY);
	}

	abstract void drawQuad(int x, int y, int width, int height, int alpha, int color, int mode, int wrap);

	abstract int getOriginY();

	abstract void drawSprite(int x, int y, RenderTarget mask, int maskX, int maskY);

	public RenderNode() {}

	private final void drawRotatedQuad(float x, float y, float anchorX, float anchorY, int scale, int angle, int alpha, int color,
			int mode) {
		// A zero scale draws nothing.
		if (scale != 0 ) {
			// The factor equals 2π/65536, so angle is masked to 0 to 65535 and counts in 1/65536
			// of a turn; 16384 is a quarter turn. sin and cos carry the scale, and the division by
			// 4096 below makes scale 4096 draw at natural size.
			double d = (double) (65535 & angle) * 9.587379924285257e-05;
			float sin = (float) Math.sin(d) * (float) scale;
			float cos = (float) Math.cos(d) * (float) scale;
			// Each point is a corner of the drawable, taken relative to the anchor, rotated and
			// added to (x, y). The three corners are (0, 0), (width, 0) and (0, height). With
			// scale 4096 and angle 0 they land at (x - anchorX, y - anchorY), (x + width -
			// anchorX, y - anchorY) and (x - anchorX, y + height - anchorY).
			float x1 = x + ( -anchorX * cos + -anchorY * sin) / 4096.0F;
			float y1 = y + (anchorX * sin + -anchorY * cos) / 4096.0F;
			float x2 = x
					+ (((float) this.getWidth() - anchorX) * cos + -anchorY * sin) / 4096.0F;
			float y2 = y
					+ (-((float) this.getWidth() - anchorX) * sin + -anchorY * cos) / 4096.0F;
			float x3 = x + ( -anchorX * cos + ((float) this.getHeight() - anchorY) * sin) / 4096.0F;
			float y3 = y + (anchorX * sin + ((float) this.getHeight() - anchorY) * cos) / 4096.0F;
			this.drawScaledQuad(x1, y1, x2, y2, x3, y3, alpha, color, mode);
		}
	}

	/**
	 * Receives the three corner points from drawRotatedQuad and forwards them in order to
	 * drawTexturedQuad with wrap 1.
	 */
	private final void drawScaledQuad(float x, float y, float width, float height, float s, float t, int alpha, int color,
			int mode) {
		this.drawTexturedQuad(x, y, width, height, s, t, alpha, color, mode, 1);
	}

	/**
	 * The anchor is half the width and height, so (x, y) is where the centre lands and the
	 * rotation turns about it.
	 */
	final void drawCentered(float x, float y, int scale, int angle) {
		this.drawRotatedQuad(x, y, (float) this.getWidth() / 2.0F, (float) this.getHeight() / 2.0F, scale, angle, 1, 0,
				1);
	}

	abstract void drawPolygon(int x, int y, int width, int height, int color, int mode);

	abstract void drawHLine(int x, int y, int color);

	abstract void getInsets(int[] insets);

	abstract int getHeight();

	abstract int getOriginX();

	/**
	 * Same as drawCentered but with caller-chosen alpha, colour and mode.
	 */
	final void drawCenteredAt(float x, float y, int scale, int angle, int alpha, int color, int mode) {
		this.drawRotatedQuad(x, y, (float) this.getWidth() / 2.0F, (float) this.getHeight() / 2.0F, scale, angle, alpha, color,
				mode);
	}

	abstract void drawTiled(int x, int y, int width, int height, int alpha, int color, int mode);

	final void drawRotatedImageAt(float x, float y, int scale, int angle, RenderTarget mask, int maskX, int maskY) {
		this.drawRotatedImage(x, y, (float) this.getWidth() / 2.0F, (float) this.getHeight() / 2.0F, scale, angle, mask, maskX,
				maskY);
	}

	/**
	 * Tiles with the defaults of alpha 1, colour 0 and mode 1.
	 */
	final void drawAlpha4(int x, int y, int width, int height) {
		this.drawTiled(x, y, width, height, 1, 0, 1);
	}

	abstract void drawImageRegion(float x, float y, float u, float v, float uw, float vh, int alpha, RenderTarget mask, int maskX,
			int maskY);

	/**
	 * Uses the same corner computation as drawRotatedQuad. The three points go through
	 * drawTransformedQuad to drawImageRegion with alpha 1, the mask and the mask offsets. A zero
	 * scale draws nothing.
	 */
	final void drawRotatedImage(float x, float y, float anchorX, float anchorY, int scale, int angle, RenderTarget mask, int maskX, int maskY) {
		if (scale != 0) {
			double d = (double) (angle & 0xffff) * 9.587379924285257e-05;
			float sin = (float) Math.sin(d) * (float) scale;
			float cos = (float) Math.cos(d) * (float) scale;
			float x1 = x + ( -anchorX * cos + -anchorY * sin) / 4096.0F;
			float y1 = y + (anchorX * sin + -anchorY * cos) / 4096.0F;
			float x2 = x + (((float) this.getWidth() - anchorX) * cos + -anchorY * sin) / 4096.0F;
			float y2 = y + (-((float) this.getWidth() - anchorX) * sin + -anchorY * cos) / 4096.0F;
			float x3 = x + ( -anchorX * cos + ((float) this.getHeight() - anchorY) * sin) / 4096.0F;
			float y3 = y + (anchorX * sin + ((float) this.getHeight() - anchorY) * cos) / 4096.0F;
			this.drawTransformedQuad(x1, y1, x2, y2, x3, y3, mask, maskX, maskY);
		}
	}
}
