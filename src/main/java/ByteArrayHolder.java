/**
 * A list node that carries one byte array, plus two static slots: a BufferPool built when the
 * class loads and a Loader reference. reset clears both slots, and runtime errors in reset or the
 * constructor are rethrown through ErrorWrapper.wrap with the call's arguments appended.
 */
final class ByteArrayHolder extends Linkable {
	byte[] data;
	static BufferPool sharedBuffer;
	static Loader sharedLoader;
	private static final String[] messages;

	public static void reset(int value) {
		try {
			// After this the pool built at class load is dropped, and code reading sharedBuffer
			// sees null until it is assigned again.
			sharedLoader = null;
			int check = 57 / ((value - 41) / 45);
			sharedBuffer = null;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception, new StringBuffer(messages[0]).append(value).append(')').toString());
		}
	}

	ByteArrayHolder(byte[] data) {
		try {
			this.data = data;
		} catch (RuntimeException runtimeexception) {
			StringBuffer stringbuffer;
			String string;
			l1 : {
				try {
					stringbuffer = new StringBuffer(messages[3]);
					// The message records only whether data was null, by picking one of two texts,
					// not the array's contents.
					if (data != null) {
						string = messages[1];
						break l1;
					}
				} catch (RuntimeException rethrown) {
					throw rethrown;
				}
				string = messages[2];
			}
			throw ErrorWrapper.wrap(runtimeexception, stringbuffer.append(string).append(')').toString());
		}
	}

	static {
		messages = new String[] { (ByteArrayHolder.decodeString(ByteArrayHolder.decodeChars(""))), (ByteArrayHolder.decodeString(ByteArrayHolder.decodeChars(""))), (ByteArrayHolder.decodeString(ByteArrayHolder.decodeChars(""))), (ByteArrayHolder.decodeString(ByteArrayHolder.decodeChars(""))) };
		sharedBuffer = new BufferPool(0, 4);
	}

	/**
	 * A one-character string is XORed with the default key here, before decodeString applies its
	 * position keys.
	 */
	private static char[] decodeChars(String string) {
		char[] chars = string.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 41;
		return chars;
	}

	/**
	 * Each char is XORed with a key picked by its index mod 5, and the result is interned so equal
	 * texts share one instance.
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
				key = 41;
				break;
			case 0:
				key = 107;
				break;
			case 1:
				key = 20;
				break;
			case 2:
				key = 17;
				break;
			case 3:
				key = 98;
				break;
			}
			target[position] = (char) (c ^ key);
			continue;
		}
		return new String(chars).intern();
	}
}
