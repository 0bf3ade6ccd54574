import java.util.HashMap;

/**
 * Loads fonts from the archive {@code fonts}: group id, file 0 holds the 256 glyphs (a sprite set),
 * file 1 the metrics (256 u8 advances, u8 text height, u8 line height). The glyphs are made into a
 * mono font of the toolkit in Graphics.toolkit.
 */
final class FontLoader {
	static Archive fonts;
	private static final HashMap<Integer, FontMetrics> metrics = new HashMap<>();
	private static final HashMap<FontMetrics, TextureBase> renderers = new HashMap<>();

	/** The font's metrics; null if it is not in the cache. */
	static FontMetrics load(int dummy, int id) {
		// Uses containsKey because a missing font is stored as null and not fetched again.
		if (!metrics.containsKey(id)) {
			byte[] data = fonts.getFile(0, id, 1);
			GlyphData[] glyphs = GlyphData.loadAll(fonts, id);
			FontMetrics font = null;
			if (data != null && glyphs != null) {
				font = new FontMetrics();
				ByteReader in = new ByteReader(data);
				// Metrics layout: 256 advances, then text height, then line height.
				for (int c = 0; c < 256; c++)
					font.advances[c] = in.readUnsignedByte(0);
				font.textHeight = in.readUnsignedByte(0);
				font.lineHeight = in.readUnsignedByte(0);
				// FontMetrics keeps Object's equals, so renderer() finds only this very instance.
				renderers.put(font, Graphics.toolkit.createFont(font, glyphs, true));
			}
			metrics.put(id, font);
		}
		return metrics.get(id);
	}

	static TextureBase renderer(FontMetrics font) {
		return renderers.get(font);
	}
}
