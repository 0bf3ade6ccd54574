/*
 * Supplies an InputStream that never yields data. Each read counts itself in readCount, passes
 * 30000L to Timing.sleep and returns -1, so a consumer sees no bytes. The class also carries
 * static sample state (a SampleSource built from XOR-transformed literals, a SampleBuffer, a
 * SampleStream and two indices), and reset nulls the three object references. Failures in either
 * method are rewrapped by ErrorWrapper with an entry of errorMessages.
 */
import java.io.InputStream;

final class SilentInputStream extends InputStream {

	/**
	 * Releases the static source, buffer and stream; a RuntimeException is rewrapped with
	 * errorMessages[1] and the argument.
	 */
	public static void reset(int value) {
		try {
			sampleBuffer = null;
			sampleSource = null;
			sampleStream = null;
			int remainder = (-78) % ((-80 - value) / 32);
		} catch (RuntimeException exception) {
			throw ErrorWrapper.wrap(exception, errorMessages[1] + value + ')');
		}
	}

	// Blocks for 30 seconds and then reports end of stream.
	public final int read() {
		try {
			// The count rises before sleeping, so a call that fails while waiting is still
			// counted.
			readCount++;
			Timing.sleep(30000L, -119);
			return -1;
		} catch (RuntimeException exception) {
			throw ErrorWrapper.wrap(exception, errorMessages[0] + ')');
		}
	}

	private static char[] toXorChars(String s) {
		char[] cs = s.toCharArray();
		if (cs.length == 1) {
			cs[0] ^= 0x71;
		}
		return cs;
	}

	private static String xorString(char[] chars) {
		char[] buffer = chars;
		int length = chars.length;
		for (int index = 0; length > index; ++index) {
			char c = buffer[index];
			int key;
			switch (index % 5) {
				case 0:
					key = 20;
					break;
				case 2:
					key = 32;
					break;
				case 1:
					key = 3;
					break;
				case 3:
					key = 88;
					break;
				default:
					key = 113;
			}
			buffer[index] = (char) (key ^ c);
		}
		String result = new String(buffer);
		return result.intern();
	}

	/**
	 * Both messages are produced at class load by the XOR transform below; index 0 serves read and
	 * index 1 serves reset.
	 */
	private static final String[] errorMessages = new String[]{xorString(toXorChars("")), xorString(toXorChars(""))};

	static int readCount;

	/**
	 * The source is built from two XOR-transformed literals and 0 when the class loads.
	 */
	static SampleSource sampleSource = new SampleSource(xorString(toXorChars("")), xorString(toXorChars("")), 0);

	static int sampleIndex = 0;

	static SampleBuffer sampleBuffer = new SampleBuffer(52, 4);

	static int sampleLimit = 0;

	static SampleStream sampleStream;
}
