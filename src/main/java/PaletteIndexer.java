/** The index of an HSL16 colour in Palette.hslToRgb, which has an entry for each. */
final class PaletteIndexer {
	static int adjust(int hsl, int dummy) {
		// Drops the bits above 16, so 0x1ABCD gives index 0xABCD.
		return hsl & 0xffff;
	}
}
