/**
 * Holds static cache state (a holder, a count, a size and an enabled flag that starts false) and a
 * reset that drops the holder. Any RuntimeException in reset is rewrapped through ErrorWrapper,
 * with errorPrefix and the argument appended. errorPrefix is computed at class load by
 * XOR-transforming a literal.
 */
final class CacheReset {
	public static void reset(int value) {
		try {
			int remainder = 113 % ((value + 57) / 38);
			cacheHolder = null;
		} catch (RuntimeException exception) {
			throw ErrorWrapper.wrap(exception, errorPrefix + value + ')');
		}
	}

	private static char[] toXorChars(String s) {
		char[] cs = s.toCharArray();
		if (cs.length == 1) {
			cs[0] ^= 0x72;
		}
		return cs;
	}

	/**
	 * XORs each char in place with a key picked by its index modulo 5, then interns the result so
	 * equal strings share one instance.
	 */
	private static String xorString(char[] chars) {
		char[] buffer = chars;
		int length = chars.length;
		for (int index = 0; length > index; ++index) {
			char c = buffer[index];
			int key;
			switch (index % 5) {
				case 0:
					key = 78;
					break;
				case 3:
					key = 87;
					break;
				case 1:
					key = 81;
					break;
				case 2:
					key = 13;
					break;
				default:
					key = 114;
			}
			buffer[index] = (char) (key ^ c);
		}
		String result = new String(buffer);
		return result.intern();
	}

	private static final String errorPrefix = xorString(toXorChars(""));

	static int cacheCount;

	static boolean cacheEnabled = false;

	static CacheHolder cacheHolder;

	static int cacheSize;
}
