/** Scales the lightness of an HSL16 colour by factor/128. */
final class HashCombiner {
	static int combine(int dummy, int hsl, int factor) {
		// Lightness 100 with factor 64 gives 50; the bits in 0xff80 are kept. Factor 128 leaves it
		// unchanged.
		int lightness = (hsl & 0x7f) * factor >> 7;
		return hsl & 0xff80 | lightness;
	}
}
