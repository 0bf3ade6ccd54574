/*
 * Builds TextCodecs.codec from a per-byte code-length table put in a temporary cache. It then
 * checks that text written by PacketHeader.writeString comes back unchanged from
 * BufferedStringReader.readStringFrom, ends at the same position and takes fewer bytes than
 * characters.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TextFieldTest {
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	/** Puts a code-length table in the cache (lower-case letters and space short) and loads the codec from it. */
	@BeforeClass
	public static void loadCodecFromCache() throws Exception {
		byte[] lengths = new byte[256];
		java.util.Arrays.fill(lengths, (byte) 9);
		for (char c = 'a'; c <= 'z'; c++)
			lengths[c] = 6;
		// Letters and the punctuation in the sample strings get length 6 and every other byte 9,
		// so these strings are expected to pack smaller than their character count.
		lengths[' '] = lengths['.'] = lengths[','] = lengths['!'] = lengths['?'] = lengths['\''] = 6;
		File table = new File(folder.getRoot(), "huffman/0/0");
		table.getParentFile().mkdirs();
		Files.write(table.toPath(), lengths);
		TextCodecs.codec = new TextCodec(new Archive(new File(folder.getRoot(), "huffman")).getFile(0, 0, 0));
	}

	@Test
	public void textFieldsComeBackAsWrittenAndCompressed() {
		for (String text : new String[] { "hello, world! caf\u00e9 ~{Z}", "", "the quick brown fox jumps over the lazy dog. ".repeat(4) }) {
			ByteReader packet = new ByteReader(new byte[400]);
			// Starting at 3 rather than 0 checks that both write and read advance from the current
			// position.
			packet.position = 3;
			int written = PacketHeader.writeString(true, text, packet);
			assertEquals(3 + written, packet.position);
			assertTrue(text.isEmpty() || written < text.length());
			packet.position = 3;
			assertEquals(text, BufferedStringReader.readStringFrom(-26114, packet, 1000));
			assertEquals(3 + written, packet.position);
		}
	}

	@Test
	public void aTextLongerThanTheLimitIsCut() {
		ByteReader packet = new ByteReader(new byte[20]);
		PacketHeader.writeString(true, "abcdefgh", packet);
		packet.position = 0;
		// Eight letters were written, and a limit of 5 returns only the first five.
		assertEquals("abcde", BufferedStringReader.readStringFrom(-26114, packet, 5));
	}
}
