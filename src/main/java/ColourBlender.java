/** Packs a blended colour into HSL16: hue (6 bits) << 10 | saturation (3 bits) << 7 | lightness (7 bits). */
final class ColourBlender {
	/** Hue, saturation and lightness each 0-255. */
	static int toHsl(int hue, int dummy, int saturation, int lightness) {
		// Low bits are dropped: hue, saturation and lightness of 255 each give 0xFFFF.
		return (hue >> 2 & 0x3f) << 10 | (saturation >> 5 & 0x7) << 7 | lightness >> 1 & 0x7f;
	}
}
