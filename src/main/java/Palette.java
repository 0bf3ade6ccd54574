/** RGB for every HSL16 colour (hue 6 bits, saturation 3 bits, lightness 7 bits). */
final class Palette {
	static int[] hslToRgb = new int[65536];

	static {
		for (int hsl = 0; hsl < 65536; hsl++) {
			// Hue and saturation take the middle of their step, while lightness spans 0 to 1
			// exactly. For example, hsl 0 gives l = 0, so a = 0 and every channel rounds to 0:
			// black.
			double h = ((hsl >> 10) + 0.5) / 64;
			double s = ((hsl >> 7 & 7) + 0.5) / 8;
			double l = (hsl & 0x7f) / 127.0;
			double a = s * Math.min(l, 1 - l);
			hslToRgb[hsl] = channel(0, h, l, a) << 16 | channel(8, h, l, a) << 8 | channel(4, h, l, a);
		}
	}

	private static int channel(int n, double h, double l, double a) {
		double k = (n + h * 12) % 12;
		return (int) Math.round((l - a * Math.max(-1, Math.min(k - 3, Math.min(9 - k, 1)))) * 255);
	}
}
