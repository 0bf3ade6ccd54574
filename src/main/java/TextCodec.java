/**
 * The packets' text codec: a canonical Huffman code built from a table of code lengths, one byte
 * per byte value (the cache's file huffman/0/0; see README). Bits go most significant first, and
 * the last byte is padded with zeros.
 */
final class TextCodec {
	private final byte[] lengths;
	private final int[] codes = new int[256];
	// pairs of children: 0 none, above 0 the next node, below 0 ~symbol
	private int[] tree = new int[2];
	private int nodes = 1;

	TextCodec(byte[] lengths) {
		this.lengths = lengths;
		int code = 0;
		// Canonical order puts shorter codes first, then orders by symbol: lengths a 1, b 2, c 2
		// give a 0, b 10, c 11.
		for (int length = 1; length <= 32; length++, code <<= 1) {
			for (int symbol = 0; symbol < 256; symbol++) {
				if (lengths[symbol] == length) {
					codes[symbol] = code;
					add(code++, length, symbol);
				}
			}
		}
	}

	private void add(int code, int length, int symbol) {
		int node = 0;
		for (int bit = length - 1; bit > 0; bit--) {
			int slot = node * 2 + (code >>> bit & 1);
			if (tree[slot] == 0) {
				if (nodes * 2 == tree.length)
					tree = java.util.Arrays.copyOf(tree, tree.length * 2);
				tree[slot] = nodes++;
			}
			node = tree[slot];
		}
		// Leaves hold ~symbol, so symbol 0 is stored as -1 and never clashes with 0, which means
		// none.
		tree[node * 2 + (code & 1)] = ~symbol;
	}

	/** Writes the codes of in[inOffset .. +count) at out[outPos]; returns the bytes written. */
	final int encode(int count, byte[] out, int inOffset, byte[] in, int outPos, int dummy) {
		long bits = 0;
		int pending = 0;
		int pos = outPos;
		for (int i = inOffset; i < inOffset + count; i++) {
			int symbol = in[i] & 0xff;
			// The mask stops a code's sign bit from filling the long.
			bits = bits << lengths[symbol] | codes[symbol] & 0xffffffffL;
			for (pending += lengths[symbol]; pending >= 8; pending -= 8)
				out[pos++] = (byte) (bits >>> pending - 8);
		}
		if (pending > 0)
			out[pos++] = (byte) (bits << 8 - pending);
		return pos - outPos;
	}

	/** Reads count symbols from in[inPos] into out[outOffset]; returns the bytes read. */
	final int decode(byte[] out, int inPos, int count, byte[] in, int outOffset, int dummy) {
		int pos = inPos;
		int node = 0;
		for (int i = outOffset; i < outOffset + count; pos++) {
			// Stops after count symbols, so the zero padding is never decoded.
			for (int bit = 7; bit >= 0 && i < outOffset + count; bit--) {
				node = tree[node * 2 + (in[pos] >> bit & 1)];
				if (node < 0) {
					out[i++] = (byte) ~node;
					node = 0;
				}
			}
		}
		// The partly read last byte is counted too.
		return pos - inPos;
	}
}
