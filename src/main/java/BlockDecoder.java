/**
 * Decodes packets of compressed audio into signed 8-bit samples. Setup data is parsed once, from
 * file 0 of group 0, into static state that every instance shares: block sizes, trigonometric and
 * bit-reversal tables, codebooks, floors, residues, mappings and per-mode flags. The bit cursor is
 * static too. A loadFromArchive call first ensures that setup is loaded, then builds an instance
 * whose constructor parses a header and its length-prefixed packets. decode then runs decodeBlock
 * on each packet in turn, which reads the mode, decodes floor and residue into the half-block
 * spectrum, runs inverse MDCT steps, windows the result and overlap-adds it with the previous
 * block, and converts the floats to bytes. Because the cursor and windowBuffer are static, decodes
 * on different instances must not interleave.
 */
final class BlockDecoder extends Linkable {

	/**
	 * Size of the previous block. It is 0 before the first block, which makes decodeBlock return
	 * null for that block.
	 */
	private int prevBlockSize;
	/**
	 * Total bytes of output, from the header. Writes past it are clipped.
	 */
	private int outputLength;
	/**
	 * Previous block's windowed samples. After each block this array is swapped with the static
	 * windowBuffer.
	 */
	private float[] overlapBuffer;
	/**
	 * Bytes of the packet or setup data that readBit and readBits currently consume.
	 */
	private static byte[] bitBuffer;
	/**
	 * Per mode, true when that mode uses long blocks.
	 */
	private static boolean[] blockFlags;
	private boolean prevBlockSilent;
	private static boolean initialized = false;
	/**
	 * True when the header's sample count was negative and was stored as its complement.
	 */
	private boolean invertedSamples;
	/**
	 * Together with bitOffset, the read cursor. Bits are taken least-significant first within each
	 * byte.
	 */
	private static int byteIndex;
	private int sampleRate;
	/**
	 * Next packet to decode. It survives a decode call that returns null, so the next call resumes
	 * from here.
	 */
	private int packetIndex;
	private static ResidueDecoder[] residues;
	private static int[] longBitReverse;
	private static Mapping[] mappings;
	private static float[] shortTwiddleTable;
	/**
	 * Null outside a decode run. A non-null value means a budgeted decode is in progress.
	 */
	private byte[] outputBuffer;
	/**
	 * Scratch array of longBlockSize floats that holds the block being decoded.
	 */
	private static float[] windowBuffer;
	private static Floor[] floors;
	private int bitsPerSample;
	private static int shortBlockSize;
	private static float[] longCosTable;
	private static int[] shortBitReverse;
	private static float[] longSinTable;
	private int outputPos;
	/**
	 * Maps a mode index to a mapping index.
	 */
	private static int[] mappingIndex;
	private static float[] shortCosTable;
	static VorbisCodebook[] codebooks;
	private static int bitOffset;
	private byte[][] packets;
	private static float[] shortSinTable;
	private static float[] longTwiddleTable;
	private int sampleCount;
	/**
	 * How many of the previous block's samples, counted from its midpoint, still overlap the next
	 * block. It equals rightEnd minus half the block size.
	 */
	private int overlapEnd;
	private static int longBlockSize;
	
	
	/**
	 * Reads five ints (rate, output length, bits value, sample count, packet count) and then each
	 * packet. Each packet length is the sum of unsigned bytes read until one is below 255.
	 */
	private final void readHeader(byte[] rawData) {
		
		ByteReader reader = new ByteReader(rawData);
		sampleRate = reader.readInt(-9372);
		outputLength = reader.readInt(-9372);
		bitsPerSample = reader.readInt(-9372);
		sampleCount = reader.readInt(-9372);
		
		// A negative count is kept as its bitwise complement with the flag set: -5 becomes 4.
		if (sampleCount < 0) {
			sampleCount = ~sampleCount;
			invertedSamples = true;
		}
		
		int packetCount = reader.readInt(-9372);
		packets = new byte[packetCount][];
		
		for (int i = 0; i < packetCount; i++) {
			int length = 0;
			int b;
			
			// Length bytes 255, 255, 10 add up to a 520-byte packet. A single 0 gives an empty
			// packet.
			do {
				b = reader.readUnsignedByte(-17416);
				length += b;
			} while (b >= 255);
			
			byte[] packet = new byte[length];
			reader.readBytes(length, -881223440, 0, packet);
			packets[i] = packet;
		}
	}
	
	
	/**
	 * Unpacks a 21-bit mantissa (bits 0-20), a 10-bit exponent (bits 21-30) and a sign (bit 31)
	 * into ±mantissa × 2^(exponent − 788). An exponent field of 788 with mantissa 3 gives 3.0.
	 */
	static final float unpackFloat(int bits) {
		
		int mantissa = bits & 0x1fffff;
		int sign = bits & 0x80000000;
		int exponent = (bits & 0x7fe00000) >> 21;
		
		if (sign != 0) {
			mantissa = -mantissa;
		}
		
		return (float) ((double) mantissa * Math.pow(2.0, exponent - 788));
	}
	
	
	/**
	 * Returns null both when the setup is not loaded yet (after asking the archive for this file)
	 * and when the file data is absent. Callers must expect null and retry.
	 */
	static final BlockDecoder loadFromArchive(Archive archive, int group, int file) {
		
		if (!ensureLoaded(archive)) {
			archive.requestFile((byte) 63, group, file);
			return null;
		} else {
			byte[] data = archive.getFile(-73, file, group);
			
			if (data == null) {
				return null;
			} else {
				return new BlockDecoder(data);
			}
		}
	}
	
	
	/**
	 * Same as the group/file form, but addresses a single archive entry by index.
	 */
	static final BlockDecoder loadFromArchive(Archive archive, int file) {
		
		if (!ensureLoaded(archive)) {
			archive.requestEntry(file, 99);
			return null;
		} else {
			byte[] data = archive.getEntry(file, -73);
			
			if (data == null) {
				return null;
			} else {
				return new BlockDecoder(data);
			}
		}
	}
	
	
	/**
	 * resultLengths[0], when given, is a byte budget reduced by each block's written bytes. Once
	 * it is at or below zero the call returns null but keeps outputBuffer and packetIndex, so a
	 * later call with a fresh budget continues where this one stopped.
	 */
	final SampleData decode(int[] resultLengths) {
		
		if (resultLengths != null && resultLengths[0] <= 0) {
			return null;
		}
		
		// Only a fresh run resets the position and previous-block state. A resumed run keeps the
		// partial output.
		if (outputBuffer == null) {
			prevBlockSize = 0;
			overlapBuffer = new float[longBlockSize];
			outputBuffer = new byte[outputLength];
			outputPos = 0;
			packetIndex = 0;
		}
		
		while (packetIndex < packets.length) {
			
			if (resultLengths != null && resultLengths[0] <= 0) {
				return null;
			}
			
			float[] block = decodeBlock(packetIndex);
			
			if (block != null) {
				int pos = outputPos;
				int length = block.length;
				
				// This is length > outputLength − pos written with negations. With outputLength
				// 1000, pos 900 and a 256-sample block, only 100 samples are written.
				if (-(length + 1) < (-(outputLength - pos + 1))) {
					length = outputLength - pos;
				}
				
				for (int i = 0; i < length; i++) {
					// Maps −1..1 onto 0..256 around 128. For example 0.5 gives 192, which is
					// stored as 64.
					int sampleInt = (int) ((float) 128 + ((float) 128 * block[i]));
					
					// Out-of-range values clamp: a negative value becomes 0 (stored as −128), and
					// a value above 255 becomes −1 (stored as 127 through byte wraparound). So
					// 1.0, which maps to 256, ends as 127.
					if ((sampleInt & ~255) != 0) {
						sampleInt = ~sampleInt >> 31;
					}
					
					outputBuffer[pos++] = (byte) (sampleInt - 128);
				}
				
				if (resultLengths != null) {
					resultLengths[0] -= pos - outputPos;
				}
				
				outputPos = pos;
			}
			
			++packetIndex;
		}
		
		// Dropping both buffers marks the run as finished, so the next decode call starts again
		// from packet 0.
		overlapBuffer = null;
		byte[] samples = outputBuffer;
		outputBuffer = null;
		
		return new SampleData(sampleRate, samples, bitsPerSample, sampleCount, invertedSamples);
	}
	
	
	/**
	 * Returns null for the first block. Otherwise it returns (previous + current block size) / 4
	 * finished samples, and the rest of this block stays in overlapBuffer for the next call.
	 */
	private final float[] decodeBlock(int packetIndex) {
		
		setBuffer(packets[packetIndex], 0);
		// The first bit of every packet is read and discarded.
		readBit();
		// The mode field's width comes from BitMath.bitLength of the highest mode number.
		int modeIndex = readBits(BitMath.bitLength(87, mappingIndex.length - 1));
		boolean isLong = blockFlags[modeIndex];
		
		int blockSize;
		
		if (isLong) {
			blockSize = longBlockSize;
		} else {
			blockSize = shortBlockSize;
		}
		
		boolean rightFull = false;
		boolean leftFull = false;
		
		// Long blocks carry two flags; the first (leftFull) picks the left slope's shape and
		// the second (rightFull) the right's.
		if (isLong) {
			boolean flag;
			
			if (readBit() != 0) {
				flag = true;
			} else {
				flag = false;
			}
			
			leftFull = flag;
			
			if (readBit() != 0) {
				flag = true;
			} else {
				flag = false;
			}
			
			rightFull = flag;
		}
		
		int leftStart;
		int leftEnd;
		int leftWidth;
		int rightStart;
		int rightEnd;
		int rightWidth;
		
		// A long block with its left flag clear narrows its rising slope to short-block width
		// around blockSize/4. With long 2048 and short 256 the slope spans 448..576 with width
		// 128.
		if (isLong && !leftFull) {
			leftStart = (blockSize >> 2) - (shortBlockSize >> 2);
			leftEnd = (blockSize >> 2) + (shortBlockSize >> 2);
			leftWidth = shortBlockSize >> 1;
		} else {
			leftStart = 0;
			leftEnd = blockSize >> 1;
			leftWidth = blockSize >> 1;
		}
		
		// The matching narrowing on the right. With the same sizes the slope spans 1472..1600.
		// With a full right slope it spans blockSize/2 to blockSize.
		if (isLong && !rightFull) {
			rightStart = blockSize - (blockSize >> 2) - (shortBlockSize >> 2);
			rightEnd = blockSize - (blockSize >> 2) + (shortBlockSize >> 2);
			rightWidth = shortBlockSize >> 1;
		} else {
			rightStart = blockSize >> 1;
			rightEnd = blockSize;
			rightWidth = blockSize >> 1;
		}
		
		int mappingIdx = mappingIndex[modeIndex];
		Mapping mapping = mappings[mappingIdx];
		// Only the floor at mapping.floorSlot is decoded and synthesized.
		int floorSlot = mapping.floorSlot;
		int floorIdx = mapping.floorIndices[floorSlot];
		Floor floor = floors[floorIdx];
		boolean noFloor;
		
		// A false result from Floor.decode marks the block silent. The residues still run and
		// receive that flag.
		if (!floor.decode()) {
			noFloor = true;
		} else {
			noFloor = false;
		}
		boolean blockSilent = noFloor;
		
		for (int i = 0; i < mapping.residueCount; ++i) {
			
			int residueIdx = mapping.residueIndices[i];
			ResidueDecoder residue = residues[residueIdx];
			// Each residue gets the shared windowBuffer and the half-block length that it works
			// over.
			residue.decodeResidue(windowBuffer, blockSize >> 1, noFloor);
		}
		
		if (!blockSilent) {
			int tmpSlot = mapping.floorSlot;
			int tmpFloorIdx = mapping.floorIndices[tmpSlot];
			Floor tmpFloor = floors[tmpFloorIdx];
			tmpFloor.synthesize(windowBuffer, blockSize >> 1);
		}
		
		// A silent block skips the transform and windowing. Its upper half is zeroed, and neither
		// half of it is added in the overlap below.
		if (blockSilent) {
			for (int i = blockSize >> 1; i < blockSize; ++i) {
				windowBuffer[i] = 0.0F;
			}
		} else {
			
			int halfBlock = blockSize >> 1;
			int quarterBlock = blockSize >> 2;
			int eighthBlock = blockSize >> 3;
			float[] window = windowBuffer;
			int i;
			
			// Halves the coefficients and then fills the upper half with their negated mirror.
			// With blockSize 8, window[4] becomes −window[3].
			for (i = 0; i < halfBlock; ++i) {
				window[i] *= 0.5F;
			}
			
			for (i = halfBlock; i < blockSize; ++i) {
				window[i] = -window[blockSize - i - 1];
			}
			
			float[] cosTable;
			float[] sinTable;
			float[] twiddleTable;
			int[] bitReverse;
			
			if (isLong) {
				cosTable = longCosTable;
				sinTable = longSinTable;
				twiddleTable = longTwiddleTable;
				bitReverse = longBitReverse;
			} else {
				cosTable = shortCosTable;
				sinTable = shortSinTable;
				twiddleTable = shortTwiddleTable;
				bitReverse = shortBitReverse;
			}
			
			// First rotation of the inverse MDCT: pairs taken from both ends are multiplied by the
			// cos/−sin pairs in cosTable.
			for (i = 0; i < quarterBlock; ++i) {
				float re = window[4 * i] - window[blockSize - 4 * i - 1];
				float im = window[4 * i + 2] - window[blockSize - 4 * i - 3];
				float wr = cosTable[2 * i];
				float wi = cosTable[2 * i + 1];
				window[blockSize - 4 * i - 1] = re * wr - im * wi;
				window[blockSize - 4 * i - 3] = re * wi + im * wr;
			}
			
			// First butterfly stage, between the lower and upper halves, on the odd entries.
			for (i = 0; i < eighthBlock; ++i) {
				float upper3 = window[halfBlock + 3 + 4 * i];
				float upper1 = window[halfBlock + 1 + 4 * i];
				float lower3 = window[4 * i + 3];
				float lower1 = window[4 * i + 1];
				
				window[halfBlock + 3 + 4 * i] = upper3 + lower3;
				window[halfBlock + 1 + 4 * i] = upper1 + lower1;
				
				float wr = cosTable[halfBlock - 4 - 4 * i];
				float wi = cosTable[halfBlock - 3 - 4 * i];
				
				window[4 * i + 3] = (upper3 - lower3) * wr - (upper1 - lower1) * wi;
				window[4 * i + 1] = (upper1 - lower1) * wr + (upper3 - lower3) * wi;
			}
			
			// The number of bits in blockSize − 1 sets how many butterfly passes follow.
			int sizeBits = BitMath.bitLength(-105, blockSize - 1);
			
			// The remaining butterfly passes, sizeBits − 3 of them. For blockSize 2048, sizeBits
			// is 11, giving 8 passes whose span halves each time.
			for (i = 0; i < sizeBits - 3; ++i) {
				int span = blockSize >> i + 2;
				int angleStep = 8 << i;
				
				for (int j = 0; j < 2 << i; ++j) {
					int upper = blockSize - span * 2 * j;
					int lower = blockSize - span * (2 * j + 1);
					
					for (int k = 0; k < blockSize >> i + 4; ++k) {
						int offset = 4 * k;
						float u1 = window[upper - 1 - offset];
						float u3 = window[upper - 3 - offset];
						float l1 = window[lower - 1 - offset];
						float l3 = window[lower - 3 - offset];
						
						window[upper - 1 - offset] = u1 + l1;
						window[upper - 3 - offset] = u3 + l3;
						
						float wr = cosTable[k * angleStep];
						float wi = cosTable[k * angleStep + 1];
						
						window[lower - 1 - offset] = (u1 - l1) * wr - (u3 - l3) * wi;
						window[lower - 3 - offset] = (u3 - l3) * wr + (u1 - l1) * wi;
					}
				}
			}
			
			// Bit-reversal permutation on odd entries in groups of 8. The i < reversedIndex check
			// swaps each pair once. The first and last indices map to themselves, so they are
			// skipped.
			for (i = 1; i < eighthBlock - 1; ++i) {
				int reversedIndex = bitReverse[i];
				
				if (i < reversedIndex) {
					int idxA = 8 * i;
					int idxB = 8 * reversedIndex;
					float tmp = window[idxA + 1];
					window[idxA + 1] = window[idxB + 1];
					window[idxB + 1] = tmp;
					tmp = window[idxA + 3];
					window[idxA + 3] = window[idxB + 3];
					window[idxB + 3] = tmp;
					tmp = window[idxA + 5];
					window[idxA + 5] = window[idxB + 5];
					window[idxB + 5] = tmp;
					tmp = window[idxA + 7];
					window[idxA + 7] = window[idxB + 7];
					window[idxB + 7] = tmp;
				}
			}
			
			// Moves the odd entries down into the first half.
			for (i = 0; i < halfBlock; ++i) {
				window[i] = window[2 * i + 1];
			}
			
			// Scatters the first half into the upper half in reverse order, two quarters at a
			// time.
			for (i = 0; i < eighthBlock; ++i) {
				window[blockSize - 1 - 2 * i] = window[4 * i];
				window[blockSize - 2 - 2 * i] = window[4 * i + 1];
				window[blockSize - quarterBlock - 1 - 2 * i] = window[4 * i + 2];
				window[blockSize - quarterBlock - 2 - 2 * i] = window[4 * i + 3];
			}
			
			// Final twiddle step that combines mirrored pairs in the upper half, using
			// twiddleTable, with a factor of one half.
			for (i = 0; i < eighthBlock; ++i) {
				float tc = twiddleTable[2 * i];
				float ts = twiddleTable[2 * i + 1];
				float ar = window[halfBlock + 2 * i];
				float ai = window[halfBlock + 2 * i + 1];
				float br = window[blockSize - 2 - 2 * i];
				float bi = window[blockSize - 1 - 2 * i];
				
				float rot = ts * (ar - br) + tc * (ai + bi);
				window[halfBlock + 2 * i] = (ar + br + rot) * 0.5F;
				window[blockSize - 2 - 2 * i] = (ar + br - rot) * 0.5F;
				rot = ts * (ai + bi) - tc * (ar - br);
				window[halfBlock + 2 * i + 1] = (ai - bi + rot) * 0.5F;
				window[blockSize - 1 - 2 * i] = (-ai + bi + rot) * 0.5F;
			}
			
			// Rotates by sinTable, writing time samples from both ends of the lower half.
			for (i = 0; i < quarterBlock; ++i) {
				window[i] = window[2 * i + halfBlock] * sinTable[2 * i] + window[2 * i + 1 + halfBlock] * sinTable[2 * i + 1];
				window[halfBlock - 1 - i] = window[2 * i + halfBlock] * sinTable[2 * i + 1] - window[2 * i + 1 + halfBlock] * sinTable[2 * i];
			}
			
			// The next four loops unfold the quarter-length results into a full block using the
			// transform's sign symmetries. Their order matters because each loop reads entries
			// that a later loop overwrites.
			for (i = 0; i < quarterBlock; ++i) {
				window[blockSize - quarterBlock + i] = -window[i];
			}
			
			for (i = 0; i < quarterBlock; ++i) {
				window[i] = window[quarterBlock + i];
			}
			
			for (i = 0; i < quarterBlock; ++i) {
				window[quarterBlock + i] = -window[quarterBlock - i - 1];
			}
			
			for (i = 0; i < quarterBlock; ++i) {
				window[halfBlock + i] = window[blockSize - i - 1];
			}
			
			// Rising slope of the window, sin(π/2 · sin²(x)) over the left span.
			for (i = leftStart; i < leftEnd; ++i) {
				float shape = (float) Math.sin((i - leftStart + 0.5) / leftWidth * 0.5 * 3.141592653589793);
				window[i] *= (float) Math.sin(1.5707963267948966 * shape * shape);
			}
			
			// Falling slope. The added π/2 turns the inner sine into a cosine.
			for (i = rightStart; i < rightEnd; ++i) {
				float shape = (float) Math.sin((i - rightStart + 0.5) / rightWidth * 0.5 * 3.141592653589793 + 1.5707963267948966);
				window[i] *= (float) Math.sin(1.5707963267948966 * shape * shape);
			}
		}
		
		float[] output = null;
		int i;
		
		if (prevBlockSize > 0) {
			// The shift binds after the addition, so the length is (prev + current) / 4. For a
			// 2048 block followed by a 256 block it is 576.
			output = new float[prevBlockSize + blockSize >> 2];
			
			if (!prevBlockSilent) {
				// Adds the previous block's samples from its midpoint up to its overlapEnd,
				// starting at output[0].
				for (i = 0; i < overlapEnd; ++i) {
					int overlapIdx = (prevBlockSize >> 1) + i;
					output[i] += overlapBuffer[overlapIdx];
				}
			}
			
			if (!blockSilent) {
				// Adds this block's first half, from leftStart on, aligned so that index
				// blockSize/2 − 1 lands on the last output slot.
				for (i = leftStart; i < blockSize >> 1; ++i) {
					output[output.length - (blockSize >> 1) + i] += windowBuffer[i];
				}
			}
		}
		
		// The finished block becomes the overlap. The old overlap array becomes the static scratch
		// for the next block, so arrays move between this instance and the shared field.
		float[] temp = overlapBuffer;
		overlapBuffer = windowBuffer;
		windowBuffer = temp;
		prevBlockSize = blockSize;
		// For a long block with a narrow right slope (2048/256), this is 1600 − 1024 = 576.
		overlapEnd = rightEnd - (blockSize >> 1);
		prevBlockSilent = blockSilent;
		return output;
	}
	
	
	/**
	 * Clears the shared tables; the next load parses the setup again.
	 */
	public static void releaseTables() {
		
		initialized = false;
		bitBuffer = null;
		codebooks = null;
		floors = null;
		residues = null;
		mappings = null;
		blockFlags = null;
		mappingIndex = null;
		windowBuffer = null;
		shortCosTable = null;
		shortSinTable = null;
		shortTwiddleTable = null;
		longCosTable = null;
		longSinTable = null;
		longTwiddleTable = null;
		shortBitReverse = null;
		longBitReverse = null;
	}
	
	
	/**
	 * Reads count bits least-significant first, spanning bytes as needed. With bitOffset 6 and
	 * count 5, it takes 2 bits from this byte and 3 from the next, shifted up by 2. A count of 0
	 * returns 0.
	 */
	static final int readBits(int count) {
		
		int res = 0;
		int shift = 0;
		
		while (count >= 8 - bitOffset) {
			int remainingBits = 8 - bitOffset;
			// The mask drops the bits that the signed byte sign-extends when shifted.
			res += (bitBuffer[byteIndex] >> bitOffset & (1 << remainingBits) - 1) << shift;
			bitOffset = 0;
			++byteIndex;
			shift += remainingBits;
			count -= remainingBits;
		}
		
		if (count > 0) {
			res += (bitBuffer[byteIndex] >> bitOffset & (1 << count) - 1) << shift;
			bitOffset += count;
		}
		
		return res;
	}
	
	
	private static final void setBuffer(byte[] buffer, int index) {
		
		bitBuffer = buffer;
		byteIndex = index;
		bitOffset = 0;
	}
	
	
	/**
	 * Reads one bit. When the offset reaches 8 it moves to the next byte and resets the offset to
	 * 0.
	 */
	static final int readBit() {
		
		int res = bitBuffer[byteIndex] >> bitOffset & 1;
		++bitOffset;
		byteIndex += bitOffset >> 3;
		bitOffset &= 7;
		return res;
	}
	
	
	/**
	 * Parses the setup once. It keeps returning false while the setup file is absent, and after
	 * releaseTables it parses again.
	 */
	private static final boolean ensureLoaded(Archive archive) {
		
		if (!initialized) {
			byte[] data = archive.getFile(-72, 0, 0);
			
			if (data == null) {
				return false;
			}
			
			initTables(data);
		}
		
		return true;
	}
	
	
	/**
	 * The setup stream holds, in order: two 4-bit block-size exponents, then counts and records
	 * for codebooks, an ignored list, floors, residues, mappings and modes.
	 */
	private static final void initTables(byte[] rawData) {
		
		setBuffer(rawData, 0);
		// Block sizes are powers of two. Exponents 8 and 11 give 256 and 2048.
		shortBlockSize = 1 << readBits(4);
		longBlockSize = 1 << readBits(4);
		windowBuffer = new float[longBlockSize];
		
		for (int i = 0; i < 2; ++i) {
			
			int blockSize;
			
			if (i != 0) {
				blockSize = longBlockSize;
			} else {
				blockSize = shortBlockSize;
			}
			
			int halfBlock = blockSize >> 1;
			int quarterBlock = blockSize >> 2;
			int eighthBlock = blockSize >> 3;
			
			// For each size n it builds cos/−sin pairs of 4jπ/n, pairs of (2j+1)π/(2n), pairs of
			// (4j+2)π/n, and bit reversals of j < n/8. For n = 256 the reversal uses 5 bits.
			float[] cosTable = new float[halfBlock];
			
			for (int j = 0; j < quarterBlock; ++j) {
				cosTable[2 * j] = (float) Math.cos((double) (4 * j) * 3.141592653589793D / (double) blockSize);
				cosTable[2 * j + 1] = -((float) Math.sin((double) (4 * j) * 3.141592653589793D / (double) blockSize));
			}
			
			float[] sinTable = new float[halfBlock];
			
			for (int j = 0; j < quarterBlock; ++j) {
				sinTable[2 * j] = (float) Math.cos((double) (2 * j + 1) * 3.141592653589793D / (double) (2 * blockSize));
				sinTable[2 * j + 1] = (float) Math.sin((double) (2 * j + 1) * 3.141592653589793D / (double) (2 * blockSize));
			}
			
			float[] twiddleTable = new float[quarterBlock];
			
			for (int j = 0; j < eighthBlock; ++j) {
				twiddleTable[2 * j] = (float) Math.cos((double) (4 * j + 2) * 3.141592653589793D / (double) blockSize);
				twiddleTable[2 * j + 1] = -((float) Math.sin((double) (4 * j + 2) * 3.141592653589793D / (double) blockSize));
			}
			
			int[] bitReverse = new int[eighthBlock];
			int indexBits = BitMath.bitLength(-70, eighthBlock - 1);
			
			for (int j = 0; j < eighthBlock; ++j) {
				bitReverse[j] = BitReversal.reverse(-27812, indexBits, j);
			}
			
			if (i != 0) {
				longCosTable = cosTable;
				longSinTable = sinTable;
				longTwiddleTable = twiddleTable;
				longBitReverse = bitReverse;
			} else {
				shortCosTable = cosTable;
				shortSinTable = sinTable;
				shortTwiddleTable = twiddleTable;
				shortBitReverse = bitReverse;
			}
		}
		
		// Each count is stored minus one, so an 8-bit field gives 1 to 256 codebooks.
		int count = readBits(8) + 1;
		codebooks = new VorbisCodebook[count];
		
		for (int i = 0; i < count; ++i) {
			codebooks[i] = new VorbisCodebook();
		}
		
		// A 6-bit count of 16-bit values that are read and discarded.
		count = readBits(6) + 1;
		
		for (int i = 0; i < count; ++i) {
			readBits(16);
		}
		
		count = readBits(6) + 1;
		floors = new Floor[count];
		
		for (int i = 0; i < count; ++i) {
			floors[i] = new Floor();
		}
		
		count = readBits(6) + 1;
		residues = new ResidueDecoder[count];
		
		for (int i = 0; i < count; ++i) {
			residues[i] = new ResidueDecoder();
		}
		
		count = readBits(6) + 1;
		mappings = new Mapping[count];
		
		for (int i = 0; i < count; ++i) {
			mappings[i] = new Mapping();
		}
		
		count = readBits(6) + 1;
		blockFlags = new boolean[count];
		mappingIndex = new int[count];
		
		// Each mode has a long-block bit, two skipped 16-bit fields and an 8-bit mapping index.
		for (int i = 0; i < count; ++i) {
			blockFlags[i] = readBit() != 0;
			readBits(16);
			readBits(16);
			mappingIndex[i] = readBits(8);
		}
		
		// Set only after every table is built.
		initialized = true;
	}
	
	
	/**
	 * Parses only the per-stream header. Everything else used for decoding is the shared setup.
	 */
	private BlockDecoder(byte[] rawData) {
		
		readHeader(rawData);
	}
}
