/**
 * Hands out texture rows from the inherited rowCache, and refills a row flagged dirty with
 * RowLevels.levels[row] across TextureSize.width before returning it. A static table of 120 rising
 * values and a TableHolder are built at class load, and release drops both references. Failures
 * are rewrapped by ErrorWrapper with an entry of errorMessages and the call's arguments.
 */
final class PitchTable extends TextureOperation {

	public static void release(int guard) {
		try {
			tableHolder = null;
			frequencies = null;
			if (guard == 4)
				return;
			release(-100);
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception,
					   new StringBuffer(errorMessages[0]).append(guard).append(')').toString());
		}
	}

	final int[] render(int row, int guard) {
		try {
			renderCount++;
			int[] buf = rowCache.getRow(row, guard ^ 0x6c77c8d);
			try {
				// Only a row the cache reports dirty is overwritten with its single level, so
				// clean rows keep their contents.
				if (rowCache.dirty)
					ArrayUtil.fillInts(buf, 0, TextureSize.width, RowLevels.levels[row]);
			} catch (RuntimeException runtimeexception) {
				throw runtimeexception;
			}
			try {
				if (guard != 113736844)
					release(109);
				return buf;
			} catch (RuntimeException runtimeexception) {
				throw runtimeexception;
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception,
					   new StringBuffer(errorMessages[1]).append(row).append(',').append(guard).append(')').toString());
		}
	}

	public PitchTable() {
		super(0, true);
	}

	/**
	 * A one-char array has its only char XORed with a fixed key; empty or longer arrays pass
	 * through unchanged.
	 */
	private static char[] toXorChars(String s) {
		char[] cs = s.toCharArray();
		if (cs.length == 1)
			cs[0] ^= 0x60;
		return cs;
	}

	/**
	 * XORs every char in place with a key chosen by index modulo 5 and interns the result.
	 */
	private static String xorString(char[] chars) {
		char[] source = chars;
		int length = source.length;
		for (int index = 0; index < length; index++) {
			char[] target = source;
			int position = index;
			char c = target[position];
			int key;
			switch (index % 5) {
				case 0:
					key = 16;
					break;

				case 1:
					key = 43;
					break;

				case 2:
					key = 8;
					break;

				case 3:
					key = 98;
					break;

				default:
					key = 96;
					break;

			}
			target[position] = (char) (key ^ c);
		}
		String string = new String(source);
		return string.intern();
	}

	private static final String[] errorMessages
		= { xorString(toXorChars("")), xorString(toXorChars("")) };

	static TableHolder tableHolder;

	static int renderCount;

	static int[] frequencies;

	static {
		frequencies = new int[120];
		int i = 0;
		for (int index = 0; index < 120; index++) {
			// index - -1 is index + 1, so step runs from 1 to 120.
			int step = index - -1;
			// Each step adds the truncated value of 300 × 2^(step/7) + step to a running sum, and
			// the stored value is the sum divided by 4, so the table rises with index. Index 0
			// adds 332 and stores 83; index 1 adds 367, bringing the sum to 699, and stores 174.
			i += (int) (Math.pow(2.0, step / 7.0) * 300.0 + step);
			frequencies[index] = i / 4;
		}
		tableHolder = new TableHolder(112, 0);
	}
}
