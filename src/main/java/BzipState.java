/**
 * The working state of one bzip2 stream: input and output positions, the bit reader, the block's
 * Huffman tables and move-to-front lists, and the position in the inverse transform.
 */
final class BzipState {
	static int count;

	byte[] input;
	int inPos;
	int totalIn;
	int bitCount;
	int bitBuffer;
	byte[] output;
	int outPos;
	int outRemaining;
	int totalOut;
	int blockSize;
	int originPointer;
	boolean[] usedGroups = new boolean[16];
	boolean[] usedBytes = new boolean[256];
	byte[] symbolMap = new byte[256];
	int usedCount;
	byte[] selectorsMtf = new byte[18002];
	byte[] selectors = new byte[18002];
	/**
	 * Six Huffman tables of up to 258 symbols each, the limits bzip2 allows.
	 */
	byte[][] codeLengths = new byte[6][258];
	int[][] limits = new int[6][258];
	int[][] bases = new int[6][258];
	int[][] perms = new int[6][258];
	int[] minLengths = new int[6];
	int[] counts = new int[256];
	/**
	 * One more entry than counts, so the last entry can hold the total of all 256.
	 */
	int[] cumulative = new int[257];
	/**
	 * 4096 is 16 lists of 256 bytes; mtfBase holds 16 offsets into it.
	 */
	byte[] mtfList = new byte[4096];
	int[] mtfBase = new int[16];
	int runLength;
	byte runByte;
	int usedBlock;
	int currentByte;
	int tracePos;
	int blockLength;
}
