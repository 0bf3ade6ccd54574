/** A font: 256 glyphs drawn by a toolkit. */
abstract class TextureBase {
	/**
	 * This constructor stores neither argument.
	 */
	TextureBase(NetPacket toolkit, FontMetrics metrics) {
	}

	/** Draws glyph c at (x, y); mono draws it in colour, else in its own palette. */
	abstract void fa(char c, int x, int y, int color, boolean mono);

	/** As fa, clipped to a mask placed at (maskX, maskY). */
	abstract void renderGlyph(char c, int x, int y, int color, boolean mono, RenderTarget mask, int maskX, int maskY);
}
