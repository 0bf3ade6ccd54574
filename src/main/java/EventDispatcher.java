/**
 * Decodes per-node update blocks from a packet for the nodes listed in NodeUpdateList, passing
 * each mask and node to NodeUpdateDecoder. It also holds a shared renderer and a running flag that
 * reset clears. Failures are rethrown wrapped with a label, the nullness of the packet and the
 * check value.
 */
final class EventDispatcher {

	static int dispatchCount;
	static RenderNode renderer;
	static boolean running = true;
	private static final String[] labels = new String[] { EventDispatcher.xorDecode(EventDispatcher.toXorChars("")), EventDispatcher.xorDecode(EventDispatcher.toXorChars("")), EventDispatcher.xorDecode(EventDispatcher.toXorChars("")), EventDispatcher.xorDecode(EventDispatcher.toXorChars("") ) };

	public static void reset(int code) {
		try {
			renderer = null;
			// The renderer is dropped on every call, but running is cleared only for codes other
			// than 10.
			if (code != 10) running = false;
		}
		catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, new StringBuffer(labels[0]).append(code).append(')').toString());
		}
	}

	static final void dispatchRoutes(ByteReader packet, byte check) {
		int controlFlag = client.controlFlag;
		try {
			int i = 0;
			boolean flag = controlFlag == 0;
			// With a zero control flag, each pass first compares i with NodeUpdates.count and only
			// then decodes NodeUpdateList.indices[i], so exactly NodeUpdates.count entries are
			// read.
			while (true) {
				try {
					int index;
					if (flag) {
						if (i < NodeUpdates.count) {
							flag = false;
							continue;
						}
						if (controlFlag == 0) break;
						// with a non-zero control flag the loop goes on with index check
						index = check;
					}
					else index = NodeUpdateList.indices[i];
					MobileNode node = NodeTable.nodes[index];
					int updateMask = packet.readUnsignedByte(-17416);

					// Java uses only the low five bits of a shift count, so these shifts are 8 and
					// 16. The 0x100 bit can come only from the second byte, so a third byte
					// follows only then. Bytes 0x02, 0x01, 0x05 give 0x02 + 0x100 + 0x050000 =
					// 0x050102.
					if ((updateMask & 0x2) != 0) updateMask += packet.readUnsignedByte(-17416) << 1424920808;
					if ((updateMask & 0x100) != 0) updateMask += packet.readUnsignedByte(-17416) << -322567984;

					NodeUpdateDecoder.decode(4156, node, packet, index, updateMask);
					i++;
					flag = true;
				}
				catch (RuntimeException e) {
					throw e;
				}
			}
			// reset(-13) clears the renderer and, since -13 is not 10, also clears running.
			if (check >= -73) reset(-13);
			EventDispatcher.dispatchCount++;
		}
		catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, new StringBuffer(labels[1]).append(packet != null ? labels[3] : labels[2]).append(',').append(check).append(')').toString());
		}
	}

	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 0x5f);
		}
		return chars;
	}

	private static String xorDecode(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			char c = chars[i];
			int key;
			switch (i % 5) {
				case 0:
					key = 0x37;
					break;
				case 1:
					key = 0x68;
					break;
				case 2:
					key = 0x70;
					break;
				case 3:
					key = 0x7d;
					break;
				default:
					key = 0x5f;
			}
			chars[i] = (char) (c ^ key);
		}
		return new String(chars).intern();
	}
}
