/**
 * A TextureOperation subclass that fills sample rows with one colour. unpackColor splits a packed
 * RGB int into red, green and blue fields, each scaled by 16, and sampleColors copies those into
 * the row arrays from colorCache when the cache reports dirty. applyColor reads a new colour from
 * a ByteReader, but only for field 0. Failures are rethrown wrapped with a label and the
 * arguments, and static counters record the calls.
 */
final class PixelSampler extends TextureOperation {
	
	private int blue;
	private int green;
	private int red;
	
	static int drawCount;
	static int sampleCount;
	private static final String[] errorLabels = new String[] { PixelSampler.xorDecode(PixelSampler.toXorChars("")), PixelSampler.xorDecode(PixelSampler.toXorChars("")), PixelSampler.xorDecode(PixelSampler.toXorChars("")), PixelSampler.xorDecode(PixelSampler.toXorChars("")), PixelSampler.xorDecode(PixelSampler.toXorChars(""))
			, PixelSampler.xorDecode(PixelSampler.toXorChars("")), PixelSampler.xorDecode(PixelSampler.toXorChars("")) };
	static ModelData paletteCache;
	
	final int[][] sampleColors(int index, int offset) {
		int controlFlag = client.controlFlag;
		try {
			PixelSampler.sampleCount++;
			int[][] samples = colorCache.get(-2, index);
			try {
				// An offset above -75 triggers a nested call sampleColors(29, -90), whose result
				// is discarded. Its -90 is not above -75, so the nesting stops there.
				if (offset > -75) this.sampleColors(29, -90);
			} catch (RuntimeException e) {
				throw e;
			}
			// Rows are written only while the cache is dirty. With a zero control flag, the loop
			// checks before each write and stops once count reaches TextureSize.width, so width 3
			// fills indices 0, 1 and 2 of every channel.
			l1: if (colorCache.dirty) {
				int[] reds = samples[0];
				int[] greens = samples[1];
				int[] blues = samples[2];
				int count = 0;
				boolean flag = controlFlag == 0;
				while (true) {
					try {
						if (flag) {
							if (TextureSize.width < 1 + count) break l1;
						}
						else {
							reds[count] = red;
							greens[count] = green;
							blues[count] = blue;
							count++;
						}
					}
					catch (RuntimeException e) {
						throw e;
					}
					flag = !flag;
				}
			}
			return samples;
		}
		catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, new StringBuffer(errorLabels[5]).append(index).append(',').append(offset).append(')').toString());
		}
	}
	
	final void applyColor(int index, ByteReader reader, boolean flag) {
		try {
			l1: {
				try {
					PixelSampler.drawCount++;
					// Any non-zero index skips the read and keeps the current colour.
					if (index != 0) break l1;
				}
				catch (RuntimeException e) {
					throw e;
				}
				this.unpackColor(0, reader.readMedium(128));
			}
			if (!flag) return;
			this.unpackColor(-111, -93);
		}
		catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, new StringBuffer(errorLabels[2]).append(index).append(',').append(reader != null ? errorLabels[1] : errorLabels[0]).append(',').append(flag).append(')').toString());
		}
	}
	
	private final void unpackColor(int reset, int color) {
		try {
			// Java uses only the low five bits of a shift count, so the shifts are 4, 4 and 12,
			// and each channel becomes its 8-bit value times 16, in 0 to 4080. For 0x102030, red
			// is 0x100000 >> 12 = 256, green is (0x102030 >> 4) & 0xff0 = 512, and blue is 0x30 <<
			// 4 = 768.
			this.blue = (color & 0xff) << -984212860;
			PixelSampler.updateCount++;
			this.green = 0xff0 & color >> 1357601188;
			this.red = (color & 0xff0000) >> -841685460;
			// A non-zero reset also drops the shared paletteCache. Construction passes 0 and so
			// leaves it in place.
			if (reset != 0) PixelSampler.paletteCache = null;
		}
		catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, new StringBuffer(errorLabels[4]).append(reset).append(',').append(color).append(')').toString());
		}
	}
	
	public static void clearPalette(int guard) {
		try {
			PixelSampler.paletteCache = null;
			if (guard != 0) clearPalette(-114);
		}
		catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, new StringBuffer(errorLabels[6]).append(guard).append(')').toString());
		}
	}
	
	/**
	 * The public no-argument constructor comes here with 0, so a new sampler starts with all three
	 * channels at 0.
	 */
	private PixelSampler(int color) {
		super(0, false);
		try {
			this.unpackColor(0, color);
		}
		catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, new StringBuffer(errorLabels[3]).append(color).append(')').toString());
		}
	}
	
	static int updateCount;
	
	public PixelSampler() {
		this(0);
	}
	
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			int i = 0;
			chars[i] = (char) (chars[i] ^ 0x4f);
		}
		return chars;
	}
	
	/**
	 * XORs each character in place with a key chosen by index modulo 5, then interns the result.
	 */
	private static String xorDecode(char[] chars) {
		int len = chars.length;
		int i = 0;
		while (len > i) {
			char c = chars[i];
			char xor_c = 0;
			switch (i % 5) {
				case 0:
					xor_c = 37;
					break;
				case 1:
					xor_c = 12;
					break;
				case 2:
					xor_c = 84;
					break;
				case 3:
					xor_c = 38;
					break;
				default:
					xor_c = 79;
			}
			chars[i] = (char) (c ^ xor_c);
			i++;
			len = len;
		}
		return new String(chars).intern();
	}
	
	static {
		// Created once at class load with (32, 3). clearPalette and a non-zero unpackColor reset
		// both set it to null.
		PixelSampler.paletteCache = new ModelData(32, 3);
	}
}
