/**
 * Holds two parallel int arrays, keys and indices, of one capacity, with size starting equal to
 * it. A negative capacity makes array creation fail, and that failure is rethrown wrapped with the
 * capacity.
 */
final class DualIntBuffer {

	private static final String label = xorDecode(toXorChars(""));
	int[] indices;
	int size;
	static int allocCount;
	static int freeCount;
	int[] keys;

	DualIntBuffer(int capacity) {
		try {
			size = capacity;
			keys = new int[capacity];
			indices = new int[capacity];
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, new StringBuffer(label).append(capacity).append(')').toString());
		}
	}

	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x3c;
		}
		return chars;
	}

	/**
	 * XORs each character with a key chosen by index modulo 5 and interns the result. toXorChars
	 * pre-XORs only single-character input.
	 */
	private static String xorDecode(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			char c = chars[i];
			int key;
			switch (i % 5) {
				case 0:
					key = 0x43;
					break;
				case 1:
					key = 0x04;
					break;
				case 2:
					key = 0x11;
					break;
				case 3:
					key = 0x43;
					break;
				default:
					key = 0x3c;
			}
			chars[i] = (char) (c ^ key);
		}
		return new String(chars).intern();
	}
}
