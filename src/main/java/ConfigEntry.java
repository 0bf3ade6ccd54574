/**
 * A list node holding five ints and a flag, all set once by the constructor; a failure during
 * construction is rethrown through ErrorWrapper.wrap with all six arguments listed in order.
 */
final class ConfigEntry extends Linkable {
	int height;
	int rank;
	int priority;
	int limit;
	int width;
	boolean active;
	private static final String label;

	ConfigEntry(int width, int height, int rank, int priority, int limit, boolean active) {
		try {
			this.height = height;
			this.rank = rank;
			this.limit = limit;
			this.width = width;
			this.active = active;
			this.priority = priority;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception, new StringBuffer(label).append(width).append(',').append(height).append(',').append(rank).append(',').append(priority).append(',').append(limit).append(',').append(active).append(')').toString());
		}
	}

	static {
		// The label that prefixes that error text is built once here by the XOR scheme below,
		// using this class's own keys.
		label = decodeString(decodeChars(""));
	}

	private static char[] decodeChars(String string) {
		char[] chars = string.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 108;
		return chars;
	}

	/**
	 * Keys repeat every five characters, and the result is interned.
	 */
	private static String decodeString(char[] chars) {
		int length = chars.length;
		for (int index = 0; length > index; index++) {
			char[] target = chars;
			int position = index;
			char c = target[position];
			int key;
			switch (index % 5) {
			default:
				key = 108;
				break;
			case 0:
				key = 92;
				break;
			case 1:
				key = 122;
				break;
			case 2:
				key = 23;
				break;
			case 3:
				key = 91;
				break;
			}
			target[position] = (char) (c ^ key);
			continue;
		}
		return new String(chars).intern();
	}
}
