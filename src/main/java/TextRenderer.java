/** Draws a map element's label: its lines centred on centerX, from baseY down, in white. */
final class TextRenderer {
	static void drawLabel(int centerX, NetPacket toolkit, int lineCount, FontMetrics font, int dummy, int maxWidth, Entity2 entity, EntityState state, int baseY) {
		TextureBase glyphs = FontLoader.renderer(font);
		for (int i = 0; i < lineCount; i++) {
			String line = Labels.lines[i];
			// Every line but the last loses its final four characters before it is measured and
			// drawn.
			if (i < lineCount - 1)
				line = line.substring(0, line.length() - 4);
			int x = centerX - font.getStringWidth(line) / 2;
			int y = baseY + i * font.getLineHeight();
			for (int c = 0; c < line.length(); c++) {
				// Characters are masked to one byte, so glyphs and advances are indexed 0 to 255.
				glyphs.fa((char) (line.charAt(c) & 0xff), x, y, 0xffffffff, true);
				x += font.advances[line.charAt(c) & 0xff];
			}
		}
	}
}
