/**
 * An underlay colour as the map blends it: hue times its weight, saturation and lightness (0-255),
 * and the hue's weight.
 */
final class TileShade {
	int hue;
	int saturation;
	int lightness;
	int hueMultiplier;

	/**
	 * Four ints in field order; the hue arrives already multiplied by its weight.
	 */
	TileShade(ByteReader in) {
		hue = in.readInt(0);
		saturation = in.readInt(0);
		lightness = in.readInt(0);
		hueMultiplier = in.readInt(0);
	}
}
