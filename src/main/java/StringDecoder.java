import java.nio.charset.Charset;

/** Turns packet bytes back into text, one character a byte (windows-1252). */
final class StringDecoder {
	static final String decode(int dummy, int offset, int length, byte[] bytes) {
		// Windows-1252 maps each byte to one char, so the result has length chars.
		return new String(bytes, offset, length, Charset.forName("windows-1252"));
	}
}
