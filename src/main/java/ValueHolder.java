/**
 * Holds one int value and bumps a static counter on each call to its methods. It also owns a
 * static LinkQueue pool and a ModelData cache, both set up in the static block. reset nulls both
 * of them, and spawnNode fills a node from LocInfo.createNode, then calls reset when flag is
 * false. Each method rethrows a RuntimeException through ErrorWrapper.wrap, with its arguments
 * appended to a strTable prefix.
 */
final class ValueHolder {

	static int opCount;
	static int spawnCount;
	int value;
	static LinkQueue pool;
	static Constants2 config;
	static int toStringCount;
	static ModelData cache;
	private static final String[] strTable = {decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};

	static {
		config = null;
		pool = new LinkQueue();
		cache = new ModelData(20, -2);
	}

	/**
	 * Whichever branch runs, pool and cache both end up null; at or below -74 the method returns
	 * early.
	 */
	public static void reset(byte check) {
		try {
			cache = null;
			pool = null;
			if (check <= -74) {
				return;
			}
			cache = null;
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, new StringBuffer(strTable[4]).append(check).append(')').toString());
		}
	}

	/**
	 * Always throws: the IllegalStateException is caught and rethrown wrapped, so no string is
	 * ever returned.
	 */
	public final String toString() {
		try {
			toStringCount++;
			throw new IllegalStateException();
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, new StringBuffer(strTable[0]).append(')').toString());
		}
	}

	final int getValue(byte check) {
		try {
			opCount++;
         // Throws ArithmeticException, which is rethrown wrapped, whenever check is between 37 and
         // 107, because (72 - check) / 36 is then zero. Example: check 0 gives 2, and value is
         // returned.
         int quotient = -90 / ((72 - check) / 36);
         return value;
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, new StringBuffer(strTable[6]).append(check).append(')').toString());
		}
	}

	ValueHolder(String name, int value) {
		try {
			this.value = value;
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, new StringBuffer(strTable[3]).append(name == null ? strTable[2] : strTable[1]).append(',').append(value).append(')').toString());
		}
	}

	/**
	 * The node is cleared before its delay, level and slot are set; with flag false, reset then
	 * nulls the shared pool and cache.
	 */
	static final void spawnNode(int slot, boolean flag, int level, int delay, int count) {
		try {
			spawnCount++;
			ObjectNode2 node = LocInfo.createNode(-15830, 10, count);
			node.clear(0);
			node.delay = delay;
			node.level = level;
			node.slot = slot;
			if (flag) {
				return;
			}
			reset((byte) -14);
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, new StringBuffer(ValueHolder.strTable[5]).append(slot).append(',').append(flag).append(',').append(level).append(',').append(delay).append(',').append(count).append(')').toString());
		}
	}

	private static char[] decodeChars(String s) {
		char[] cs = s.toCharArray();
		if (cs.length == 1) {
			cs[0] ^= 0x74;
		}
		return cs;
	}

	/**
	 * XORs each char in place with one of five keys chosen by its position, then interns the
	 * result.
	 */
	private static String decodeString(char[] cs) {
		int length = cs.length;
		char[] work = cs;
		for (int i = 0; (length = length) > i; i++) {
			char[] current = work;
			int index = i;
			char ch = current[index];
			int key;
			switch(i % 5) {
				case 0:
					key = 22;
					break;
				case 1:
					key = 63;
					break;
				case 2:
					key = 22;
					break;
				case 3:
					key = 49;
					break;
				default:
					key = 116;
					break;
			}
			current[index] = (char) (ch ^ key);
		}
		return new String(work).intern();
	}
}
