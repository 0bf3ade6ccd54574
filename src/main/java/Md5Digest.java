import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A 64-byte (512-bit) digest built up from added bits; the JDK's SHA-512 does the work.
 */
final class Md5Digest {
	private MessageDigest digest;

	final void reset(byte dummy) {
		try {
			// Call reset before add or finish, because digest is null until then.
			digest = MessageDigest.getInstance("SHA-512");
		} catch (NoSuchAlgorithmException ex) {
			throw new IllegalStateException(ex);
		}
	}

	/** Adds the first {@code bitCount / 8} bytes of data. */
	final void add(byte dummy, byte[] data, long bitCount) {
		// Only whole bytes are added: 20 bits adds 2 bytes and drops the last 4 bits.
		digest.update(data, 0, (int) (bitCount >> 3));
	}

	/** Writes the 64 digest bytes into out at offset. */
	final void finish(int dummy, int offset, byte[] out) {
		// digest() also resets the MessageDigest, so later adds start a new digest.
		System.arraycopy(digest.digest(), 0, out, offset, 64);
	}
}
