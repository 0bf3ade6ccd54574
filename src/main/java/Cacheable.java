/**
 * Flushes a run of shared nodes and forwards name lookups, counting calls in static counters.
 * flushEntries walks ActiveNodeIndices.indices from a start position up to ActiveNodes.count, and
 * flushes the matching non-null NodeTable.nodes entry at each step. resolveName hands its
 * arguments to NameLookup.find. Both methods rethrow any runtime failure wrapped with a label and
 * their arguments.
 */
class Cacheable {

	static final void flushEntries(int start) {
		int controlFlag = client.controlFlag;
		try {
			Cacheable.flushCount++;
			int count = ActiveNodes.count;
			int[] indices = ActiveNodeIndices.indices;
			int ptr = start;
			boolean flag = controlFlag == 0;
			
			// With a zero control flag, flag starts true and each pass alternates a bound check
			// with a flush, so this acts as a loop over ptr while ptr < count. For example, start
			// 2 with count 4 flushes slots 2 and 3, and any start >= count flushes nothing.
			while (true) {
				try {
					if (flag) {
						if (count <= ptr) break;
					}
					else {
						MobileNode elem = NodeTable.nodes[indices[ptr]];
						if (elem != null) NodeFlusher.flush(false, elem, false);
						ptr++;
					}
				}
				catch (RuntimeException e) {
					throw e;
				}
				flag = !flag;
			}
		}
		catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, new StringBuffer(labels[3]).append(start).append(')').toString());
		}
	}

	private static final String[] labels = new String[] { Cacheable.xorDecode(Cacheable.toXorChars("")), Cacheable.xorDecode(Cacheable.toXorChars("")), Cacheable.xorDecode(Cacheable.toXorChars("")), Cacheable.xorDecode(Cacheable.toXorChars("")) };
	static int flushCount;
	static int resolveCount;
	static int spareCount;
	static int lookupCount;

	static final int resolveName(int radix, int check, String text) {
		try {
			Cacheable.lookupCount++;
			// throws ArithmeticException unless (33 - check) / 51 is non-zero
			int guard = -57 % ((33 - check) / 51);
			return NameLookup.find(text, true, radix, true);
		}
		catch (RuntimeException e) {
			// Only the nullness of text reaches the message, through one of two labels, never the
			// text itself.
			throw ErrorWrapper.wrap(e, new StringBuffer(labels[2]).append(radix).append(',').append(check).append(',').append(text != null ? labels[0] : labels[1]).append(')').toString());
		}
	}

	/**
	 * Only a one-character input is pre-XORed with an extra key; longer input passes through
	 * unchanged to xorDecode.
	 */
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 0x4e);
		}
		return chars;
	}

	/**
	 * XORs each character in place with one of five keys, chosen by index modulo 5, then returns
	 * the interned string.
	 */
	private static String xorDecode(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			char c = chars[i];
			int key;
			switch (i % 5) {
				case 0:
					key = 0x03;
					break;
				case 1:
					key = 0x6c;
					break;
				case 2:
					key = 0x1b;
					break;
				case 3:
					key = 0x40;
					break;
				default:
					key = 0x4e;
			}
			chars[i] = (char) (c ^ key);
		}
		return new String(chars).intern();
	}
}
