/**
 * Keeps the port given to its constructor, plus a shared SessionData created at class load. The
 * name, host and path are accepted, but only their nullness reaches the error message.
 * clearSession drops the shared session, and toString counts the call in instanceCount before
 * throwing. Failures are rethrown wrapped with a label and the arguments.
 */
final class ServerInfo {

	int port;
	static SessionData sessionState = new SessionData();
	static int resetCount;
	static int instanceCount;
	private static final String[] labels = new String[] { ServerInfo.xorDecode(ServerInfo.toXorChars("")), ServerInfo.xorDecode(ServerInfo.toXorChars("")), ServerInfo.xorDecode(ServerInfo.toXorChars("")), ServerInfo.xorDecode(ServerInfo.toXorChars("")), ServerInfo.xorDecode(ServerInfo.toXorChars("") ) };

	public static void clearSession(int code) {
		try {
			sessionState = null;
			if (code != -22146) ServerInfo.clearSession(-60);
		}
		catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, new StringBuffer(labels[0]).append(code).append(')').toString());
		}
	}

	ServerInfo(String name, String host, String path, int port) {
		try {
			this.port = port;
		}
		catch (RuntimeException e) {
			// Each string argument adds one of two labels depending only on whether it is null, so
			// no string content is written.
			throw ErrorWrapper.wrap(e, new StringBuffer(labels[1]).append(name != null ? labels[2] : labels[3]).append(',').append(host != null ? labels[2] : labels[3]).append(',').append(path != null ? labels[2] : labels[3]).append(',').append(port).append(')').toString());
		}
	}

	public final String toString() {
		try {
			ServerInfo.instanceCount++;
			// The exception is caught below and rethrown through ErrorWrapper.wrap, so this method
			// cannot return a String.
			throw new IllegalStateException();
		}
		catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, new StringBuffer(labels[4]).append(')').toString());
		}
	}

	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 0x79);
		}
		return chars;
	}

	/**
	 * XORs each character with a key chosen by index modulo 5 and interns the result.
	 */
	private static String xorDecode(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			char c = chars[i];
			int key;
			switch (i % 5) {
				case 0:
					key = 0x24;
					break;
				case 1:
					key = 0x43;
					break;
				case 2:
					key = 0x7c;
					break;
				case 3:
					key = 0x15;
					break;
				default:
					key = 0x79;
			}
			chars[i] = (char) (c ^ key);
		}
		return new String(chars).intern();
	}
}
