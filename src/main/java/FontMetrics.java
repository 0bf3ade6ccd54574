/**
 * The metrics of a font, handed to its glyph renderer: the advance of each of the 256 characters,
 * the height of its text and the distance between lines.
 */
class FontMetrics {
	int[] advances = new int[256];
	int textHeight;
	int lineHeight;

	final int getTextHeight() {
		return textHeight;
	}

	final int getLineHeight() {
		return lineHeight;
	}

	final int getStringWidth(String text) {
		int width = 0;
		for (int i = 0; i < text.length(); i++)
			width += advances[text.charAt(i) & 0xff];
		return width;
	}
}
