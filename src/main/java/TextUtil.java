import java.nio.charset.Charset;

/** Turns text into the bytes that packets carry, one byte a character (windows-1252). */
final class TextUtil {
	static final byte[] toBytes(String text, byte dummy) {
		// Characters outside windows-1252 become the charset's replacement byte.
		return text.getBytes(Charset.forName("windows-1252"));
	}
}
