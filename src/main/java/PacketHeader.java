/**
 * Bundles one record's fields, narrowing several of them to short or byte, and offers writeString,
 * which writes a length-prefixed, encoded string into a ByteReader's buffer. Both routes catch
 * runtime errors and rethrow them through ErrorWrapper.wrap, with the arguments described in the
 * message.
 */
final class PacketHeader {
	int count;
	static int instanceCount;
	int id;
	short length;
	short index;
	short slot;
	byte type;
	int group;
	int flags;
	boolean enabled;
	static int writeCount;
	int offset;
	private static final String[] strings;

	/**
	 * Returns how far reader.position advanced from its value at entry, so the count covers
	 * whatever putLength wrote as well as the encoded text.
	 */
	static final int writeString(boolean flag, String text, ByteReader reader) {
		try {
			writeCount++;
			int start = reader.position;
			try {
				if (!flag)
					writeString(false, null, null);
			} catch (RuntimeException runtimeexception) {
				throw runtimeexception;
			}
			byte[] bytes = TextUtil.toBytes(text, (byte) -29);
			reader.putLength(128, bytes.length);
			// The value encode returns is taken as the number of bytes written at reader.position,
			// and adding it moves the position past them.
			reader.position += TextCodecs.codec.encode(bytes.length, reader.data, 0, bytes, reader.position, 116);
			return -start + reader.position;
		} catch (RuntimeException runtimeexception) {
			StringBuffer stringbuffer;
			String string;
			l1 : {
				try {
					// For text and reader the message records only null or non-null, not their
					// contents.
					stringbuffer = new StringBuffer(strings[2]).append(flag).append(',');
					if (text != null) {
						string = strings[1];
						break l1;
					}
				} catch (RuntimeException rethrown) {
					throw rethrown;
				}
				string = strings[0];
			}
			StringBuffer nextBuffer;
			String nextString;
			l2 : {
				try {
					nextBuffer = stringbuffer.append(string).append(',');
					if (reader != null) {
						nextString = strings[1];
						break l2;
					}
				} catch (RuntimeException rethrown) {
					throw rethrown;
				}
				nextString = strings[0];
			}
			throw ErrorWrapper.wrap(runtimeexception, nextBuffer.append(nextString).append(')').toString());
		}
	}

	PacketHeader(int id, int count, int flags, int offset, int index, int slot, int length, int unusedValue, int type, boolean unusedFlag, boolean enabled, int group) {
		try {
			// The casts keep only the low bits, so type above 127 and length, index or slot above
			// 32767 wrap to negatives; for example, 40000 becomes -25536.
			this.type = (byte) type;
			this.length = (short) length;
			this.flags = flags;
			this.enabled = enabled;
			this.id = id;
			this.slot = (short) slot;
			this.offset = offset;
			this.index = (short) index;
			this.group = group;
			this.count = count;
		} catch (RuntimeException runtimeexception) {
			// unusedValue and unusedFlag are stored nowhere but still appear in this message.
			throw ErrorWrapper.wrap(runtimeexception, new StringBuffer(strings[3]).append(id).append(',').append(count).append(',').append(flags).append(',').append(offset).append(',').append(index).append(',').append(slot).append(',').append(length).append(',').append(unusedValue).append(',').append(type).append(',').append(unusedFlag).append(',').append(enabled).append(',').append(group)
					.append(')').toString());
		}
	}

	static {
		strings = new String[] { (PacketHeader.decodeString(PacketHeader.decodeChars(""))), (PacketHeader.decodeString(PacketHeader.decodeChars(""))), (PacketHeader.decodeString(PacketHeader.decodeChars(""))), (PacketHeader.decodeString(PacketHeader.decodeChars(""))) };
		new Zoom("", 73);
	}

	private static char[] decodeChars(String string) {
		char[] chars = string.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 66;
		return chars;
	}

	private static String decodeString(char[] chars) {
		int length = chars.length;
		for (int index = 0; length > index; index++) {
			char[] target = chars;
			int position = index;
			char c = target[position];
			int key;
			switch (index % 5) {
			default:
				key = 66;
				break;
			case 0:
				key = 35;
				break;
			case 1:
				key = 55;
				break;
			case 2:
				key = 34;
				break;
			case 3:
				key = 8;
				break;
			}
			target[position] = (char) (c ^ key);
			continue;
		}
		return new String(chars).intern();
	}
}
