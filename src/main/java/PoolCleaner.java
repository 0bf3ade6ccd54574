/**
 * Holds a shared ModelData pool built at class load that resetPool sets to null. clearQueues
 * disposes and empties the pending entries counted by SoundChannel.pendingCount.
 */
final class PoolCleaner {

	private static final String label = xorDecode(toXorChars(""));
	static ModelData pool;

	static {
		pool = new ModelData(25, 4);
	}

	public static void resetPool(byte guard) {
		try {
			pool = null;
			if (guard > -9) {
				pool = null;
			}
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, new StringBuffer(label).append(guard).append(')').toString());
		}
	}

	static final void clearQueues() {
		// Each of the first pendingCount slots is disposed and then nulled, so the array keeps no
		// disposed entries. Zeroing the count afterwards makes a second call do nothing, and slots
		// beyond the count are never touched.
		for (int i = 0; i < SoundChannel.pendingCount; i++) {
			EntryDisposer.dispose(PendingList.entries[i], true);
			PendingList.entries[i] = null;
		}
		SoundChannel.pendingCount = 0;
	}

	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x52;
		}
		return chars;
	}

	/**
	 * XORs each character with a key chosen by index modulo 5 and interns the string.
	 */
	private static String xorDecode(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			char c = chars[i];
			int key;
			switch (i % 5) {
				case 0:
					key = 0x61;
					break;
				case 1:
					key = 0x1f;
					break;
				case 2:
					key = 0x31;
					break;
				case 3:
					key = 0x1a;
					break;
				default:
					key = 0x52;
			}
			chars[i] = (char) (c ^ key);
		}
		return new String(chars).intern();
	}
}
