/*
 * Compares HashUtil's segment hash with a SHA-512 digest computed here, and checks that a call
 * running past the array's end comes back as ErrorWrapper, with the index error as its cause and
 * the arguments in its message.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.security.MessageDigest;
import java.util.Arrays;
import org.junit.Test;

public class HashUtilTest {
	/**
	 * Digests data from index from up to, but not including, to with the JDK's SHA-512, which
	 * gives the expected value for each case.
	 */
	private static byte[] sha512(byte[] data, int from, int to) throws Exception {
		return MessageDigest.getInstance("SHA-512").digest(Arrays.copyOfRange(data, from, to));
	}

	@Test
	public void digestCoversTheSegmentOrTheArrayStart() throws Exception {
		byte[] data = "0123456789abcdef".getBytes("US-ASCII");
		// keyEnd below keyStart: keyLen bytes copied from keyStart.
		assertArrayEquals(sha512(data, 4, 11), HashUtil.hashSegment(data, 4, 0, 7));
		// Otherwise the first keyLen bytes of the array itself.
		assertArrayEquals(sha512(data, 0, 7), HashUtil.hashSegment(data, 4, 4, 7));
		assertArrayEquals(sha512(data, 0, 16), HashUtil.hashSegment(data, 0, 0, 16));
	}

	@Test
	public void faultsComeBackWrappedWithTheArguments() {
		try {
			// Five bytes from offset 2 of a four-byte array run past its end.
			HashUtil.hashSegment(new byte[4], 2, 0, 5);
			fail();
		} catch (ErrorWrapper ex) {
			assertTrue(ex.getCause() instanceof ArrayIndexOutOfBoundsException);
			assertTrue(ex.getMessage().endsWith(",2,0,5)"));
		}
	}
}
